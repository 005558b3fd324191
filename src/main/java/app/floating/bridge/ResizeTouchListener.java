/*
 * Resizes the floating browser window from a drag handle and keeps the screen's width-to-height
 * ratio. Each event stores the raw touch point in the shared Ref boxes, so every ACTION_MOVE works
 * on the change since the previous event rather than since the down. The new size is clamped to a
 * minimum, to the screen, and to the space left to the right of and below the window's current
 * position. It is then applied through the service's WindowManager.
 */
package app.floating.bridge;

import app.support.util.Shared;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralrivia.web.floating.service.FloatingWebViewService;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ResizeTouchListener implements View.OnTouchListener {
    public final Ref.FloatRef initialTouchX;
    public final Ref.FloatRef initialTouchY;
    public final FloatingWebViewService service;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Intrinsics.checkNotNullParameter(initialTouchX, "$initialTouchX");
        Intrinsics.checkNotNullParameter(initialTouchY, "$initialTouchY");
        Intrinsics.checkNotNullParameter(service, "this$0");
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            // Up and other actions return false without touching the stored point.
            if (action != MotionEvent.ACTION_MOVE) {
                return false;
            }
            DisplayMetrics displayMetrics = service.getResources().getDisplayMetrics();
            int widthPixels = displayMetrics.widthPixels;
            int heightPixels = displayMetrics.heightPixels;
            // 80dp minimum width
            int minSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.0f, displayMetrics);
            float dx = event.getRawX() - initialTouchX.element;
            float dy = event.getRawY() - initialTouchY.element;
            if (service.params == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                throw null;
            }
            // Screen width divided by height; for a 1080 by 2160 screen this is 0.5, so any chosen
            // width gets a height twice as large.
            float aspectRatio = (float) widthPixels / heightPixels;
            int width;
            int height;
            // Resize along the dominant axis, keeping the screen's aspect ratio
            if (Math.abs(dx) > Math.abs(dy)) {
                WindowManager.LayoutParams params = service.params;
                if (params == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("params");
                    throw null;
                }
                // Example on that screen: width 600 with dx 40 and dy 10 takes this horizontal
                // branch, giving width 640 and height 1280.
                width = Shared.Helpers.clamp((int) (params.width + dx), minSize, widthPixels);
                height = (int) (width / aspectRatio);
            } else {
                WindowManager.LayoutParams params = service.params;
                if (params == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("params");
                    throw null;
                }
                // The height floor is minSize divided by the ratio, so the width derived from it
                // is not below minSize.
                height = Shared.Helpers.clamp((int) (params.height + dy), (int) (minSize / aspectRatio), heightPixels);
                width = (int) (height * aspectRatio);
            }
            WindowManager.LayoutParams params = service.params;
            if (params == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                throw null;
            }
            // With params.x at 600, a width of 640 would end at 1240, past 1080, so the width
            // becomes 480 and the height 960; the height check that follows can shrink the width
            // again.
            if (params.x + width > widthPixels) {
                width = widthPixels - params.x;
                height = (int) (width / aspectRatio);
            }
            if (params.y + height > heightPixels) {
                height = heightPixels - params.y;
                width = (int) (height * aspectRatio);
            }
            params.width = width;
            params.height = height;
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
            windowManager.updateViewLayout(root, params);
        }
        // Runs for down and move alike and resets the reference point, so the next move sees only
        // its own step.
        initialTouchX.element = event.getRawX();
        initialTouchY.element = event.getRawY();
        return true;
    }

    public ResizeTouchListener(Ref.FloatRef initialTouchX, Ref.FloatRef initialTouchY, FloatingWebViewService service) {
        this.initialTouchX = initialTouchX;
        this.initialTouchY = initialTouchY;
        this.service = service;
    }
}
