/*
 * Moves the floating browser window when its drag area is touched. ACTION_DOWN records the
 * window's current x and y and the raw touch point in shared Ref boxes. Each ACTION_MOVE sets the
 * window position to that start plus the finger's total offset and pushes it through the service's
 * WindowManager. Unlike the icon drag, there is no slop threshold, so any movement moves the
 * window.
 */
package app.floating.bridge;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralrivia.web.floating.service.FloatingWebViewService;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class WebViewDragTouchListener implements View.OnTouchListener {
    public final Ref.FloatRef initialX;
    public final FloatingWebViewService service;
    public final Ref.FloatRef initialY;
    public final Ref.FloatRef initialTouchX;
    public final Ref.FloatRef initialTouchY;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Intrinsics.checkNotNullParameter(initialX, "$initialX");
        Intrinsics.checkNotNullParameter(service, "this$0");
        Intrinsics.checkNotNullParameter(initialY, "$initialY");
        Intrinsics.checkNotNullParameter(initialTouchX, "$initialTouchX");
        Intrinsics.checkNotNullParameter(initialTouchY, "$initialTouchY");
        int action = event.getAction();
        // A down must come first; a move without one uses whatever the boxes still hold from the
        // previous gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            WindowManager.LayoutParams params = service.params;
            if (params == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                throw null;
            }
            initialX.element = params.x;
            initialY.element = params.y;
            initialTouchX.element = event.getRawX();
            initialTouchY.element = event.getRawY();
        } else if (action != MotionEvent.ACTION_MOVE) {
            return false;
        } else {
            WindowManager.LayoutParams params = service.params;
            if (params == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                throw null;
            }
            // Example: with the window at x 100 and the finger down at raw x 300, a move to 350
            // gives x 150; raw coordinates are screen-based, so the window moving under the finger
            // does not change the offset.
            params.x = (int) ((event.getRawX() - initialTouchX.element) + initialX.element);
            WindowManager.LayoutParams params2 = service.params;
            if (params2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                throw null;
            }
            params2.y = (int) ((event.getRawY() - initialTouchY.element) + initialY.element);
            WindowManager windowManager = service.windowManager;
            if (windowManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("windowManager");
                throw null;
            }
            FrameLayout root = service.root;
            if (root == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                throw null;
            }
            WindowManager.LayoutParams params3 = service.params;
            if (params3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                throw null;
            }
            // Reads params again from the service, so the update uses the same object whose x and
            // y were just set.
            windowManager.updateViewLayout(root, params3);
        }
        return true;
    }

    public WebViewDragTouchListener(Ref.FloatRef initialX, FloatingWebViewService service, Ref.FloatRef initialY, Ref.FloatRef initialTouchX, Ref.FloatRef initialTouchY) {
        this.initialX = initialX;
        this.service = service;
        this.initialY = initialY;
        this.initialTouchX = initialTouchX;
        this.initialTouchY = initialTouchY;
    }
}
