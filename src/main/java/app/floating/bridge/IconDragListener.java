/*
 * Touch handler for the floating icon window that either drags it or, on a tap, swaps it for the
 * floating browser. The boxed Ref values are shared mutable state: ACTION_DOWN fills in the
 * starting window position and raw touch point, and ACTION_MOVE reads them to move the window
 * through the service's WindowManager. ACTION_UP reads isDragging to decide whether the gesture
 * was a tap. The code expects down, move, up in that order, because move and up use values set by
 * down.
 */
package app.floating.bridge;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.text.StringHelpers;
import com.ralrivia.web.floating.service.FloatingIconService;
import com.ralrivia.web.floating.service.FloatingWebViewService;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class IconDragListener implements View.OnTouchListener {
    public final Ref.FloatRef initialX;
    public final FloatingIconService service;
    public final Ref.FloatRef initialY;
    public final Ref.FloatRef initialTouchX;
    public final Ref.FloatRef initialTouchY;
    public final Ref.BooleanRef isDragging;
    /**
     * Distance in pixels the finger must travel from the down point before the gesture counts as a
     * drag.
     */
    public final float touchSlop;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Intrinsics.checkNotNullParameter(initialX, "$initialX");
        Intrinsics.checkNotNullParameter(service, "this$0");
        Intrinsics.checkNotNullParameter(initialY, "$initialY");
        Intrinsics.checkNotNullParameter(initialTouchX, "$initialTouchX");
        Intrinsics.checkNotNullParameter(initialTouchY, "$initialTouchY");
        Intrinsics.checkNotNullParameter(isDragging, "$isDragging");
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_MOVE) {
                    return false;
                }
                float dx = event.getRawX() - initialTouchX.element;
                float dy = event.getRawY() - initialTouchY.element;
                // Comparing squared distances avoids a square root: with touchSlop 8, a move of dx
                // 5, dy 6 gives 61, under 64, so the icon stays put, while dx 6, dy 6 gives 72 and
                // starts the drag.
                if (dy * dy + dx * dx > touchSlop * touchSlop) {
                    isDragging.element = true;
                    WindowManager.LayoutParams params = service.params;
                    if (params == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("params");
                        throw null;
                    }
                    // The position is the starting position plus the total offset from the down
                    // point, not a sum of per-event steps, so rounding errors do not build up.
                    params.x = (int) (initialX.element + dx);
                    params.y = (int) (initialY.element + dy);
                    WindowManager windowManager = service.windowManager;
                    if (windowManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("windowManager");
                        throw null;
                    }
                    ViewGroup root = service.root;
                    if (root == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("root");
                        throw null;
                    }
                    windowManager.updateViewLayout(root, params);
                }
            } else {
                System.out.println(StringHelpers.newBuilder("ccccc").append(isDragging.element).toString());
                // A gesture that never passed the slop counts as a tap; it opens
                // FloatingWebViewService with the icon service's url and then stops this icon
                // service.
                if (!isDragging.element) {
                    Intent intent = new Intent(service, FloatingWebViewService.class);
                    intent.putExtra("url", service.url);
                    service.startService(intent);
                    service.stopSelf();
                }
            }
        } else {
            WindowManager.LayoutParams params = service.params;
            if (params == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                throw null;
            }
            initialX.element = params.x;
            initialY.element = params.y;
            initialTouchX.element = event.getRawX();
            initialTouchY.element = event.getRawY();
            isDragging.element = false;
        }
        // Returning true for down keeps the later move and up events coming to this listener.
        return true;
    }

    public IconDragListener(Ref.FloatRef initialX, FloatingIconService service, Ref.FloatRef initialY, Ref.FloatRef initialTouchX, Ref.FloatRef initialTouchY, Ref.BooleanRef isDragging, float touchSlop) {
        this.initialX = initialX;
        this.service = service;
        this.initialY = initialY;
        this.initialTouchX = initialTouchX;
        this.initialTouchY = initialTouchY;
        this.isDragging = isDragging;
        this.touchSlop = touchSlop;
    }
}
