package app.floating.bridge;

import app.support.util.Shared;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.runtime.Checks;
import app.runtime.FloatBox;
import com.ralrivia.web.floating.service.FloatingWebViewService;

public final class ResizeTouchListener implements View.OnTouchListener {
    public final FloatBox initialTouchX;
    public final FloatBox initialTouchY;
    public final FloatingWebViewService service;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        FloatBox initialTouchX = this.initialTouchX;
        FloatBox initialTouchY = this.initialTouchY;
        FloatingWebViewService service = this.service;
        FloatingWebViewService.Companion companion = FloatingWebViewService.Companion;
        Checks.checkNotNull(initialTouchX, "$initialTouchX");
        Checks.checkNotNull(initialTouchY, "$initialTouchY");
        Checks.checkNotNull(service, "this$0");
        int action = event.getAction();
        if (action != 0) {
            if (action != 2) {
                return false;
            }
            DisplayMetrics displayMetrics = service.getResources().getDisplayMetrics();
            int widthPixels = displayMetrics.widthPixels;
            int heightPixels = displayMetrics.heightPixels;
            // 80dp minimum width
            int minSize = (int) TypedValue.applyDimension(1, 80.0f, displayMetrics);
            float dx = event.getRawX() - initialTouchX.value;
            float dy = event.getRawY() - initialTouchY.value;
            if (service.params == null) {
                Checks.throwUninitialized("params");
                throw null;
            }
            float aspectRatio = (float) widthPixels / heightPixels;
            int width;
            int height;
            // Resize along the dominant axis, keeping the screen's aspect ratio
            if (Math.abs(dx) > Math.abs(dy)) {
                WindowManager.LayoutParams params = service.params;
                if (params == null) {
                    Checks.throwUninitialized("params");
                    throw null;
                }
                width = Shared.Helpers.clamp((int) (params.width + dx), minSize, widthPixels);
                height = (int) (width / aspectRatio);
            } else {
                WindowManager.LayoutParams params = service.params;
                if (params == null) {
                    Checks.throwUninitialized("params");
                    throw null;
                }
                height = Shared.Helpers.clamp((int) (params.height + dy), (int) (minSize / aspectRatio), heightPixels);
                width = (int) (height * aspectRatio);
            }
            WindowManager.LayoutParams params = service.params;
            if (params == null) {
                Checks.throwUninitialized("params");
                throw null;
            }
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
                Checks.throwUninitialized("windowManager");
                throw null;
            }
            FrameLayout root = service.root;
            if (root == null) {
                Checks.throwUninitialized("root");
                throw null;
            }
            windowManager.updateViewLayout(root, params);
        }
        initialTouchX.value = event.getRawX();
        initialTouchY.value = event.getRawY();
        return true;
    }

    public ResizeTouchListener(FloatBox initialTouchX, FloatBox initialTouchY, FloatingWebViewService service) {
        this.initialTouchX = initialTouchX;
        this.initialTouchY = initialTouchY;
        this.service = service;
    }
}
