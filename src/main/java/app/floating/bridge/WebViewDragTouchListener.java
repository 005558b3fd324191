package app.floating.bridge;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.runtime.Checks;
import app.runtime.FloatBox;
import com.ralrivia.web.floating.service.FloatingWebViewService;

public final class WebViewDragTouchListener implements View.OnTouchListener {
    public final FloatBox initialX;
    public final FloatingWebViewService service;
    public final FloatBox initialY;
    public final FloatBox initialTouchX;
    public final FloatBox initialTouchY;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        FloatBox initialX = this.initialX;
        FloatingWebViewService service = this.service;
        FloatBox initialY = this.initialY;
        FloatBox initialTouchX = this.initialTouchX;
        FloatBox initialTouchY = this.initialTouchY;
        FloatingWebViewService.Companion companion = FloatingWebViewService.Companion;
        Checks.checkNotNull(initialX, "$initialX");
        Checks.checkNotNull(service, "this$0");
        Checks.checkNotNull(initialY, "$initialY");
        Checks.checkNotNull(initialTouchX, "$initialTouchX");
        Checks.checkNotNull(initialTouchY, "$initialTouchY");
        int action = event.getAction();
        if (action == 0) {
            WindowManager.LayoutParams params = service.params;
            if (params == null) {
                Checks.throwUninitialized("params");
                throw null;
            }
            initialX.value = params.x;
            initialY.value = params.y;
            initialTouchX.value = event.getRawX();
            initialTouchY.value = event.getRawY();
        } else if (action != 2) {
            return false;
        } else {
            WindowManager.LayoutParams params = service.params;
            if (params == null) {
                Checks.throwUninitialized("params");
                throw null;
            }
            params.x = (int) ((event.getRawX() - initialTouchX.value) + initialX.value);
            WindowManager.LayoutParams params2 = service.params;
            if (params2 == null) {
                Checks.throwUninitialized("params");
                throw null;
            }
            params2.y = (int) ((event.getRawY() - initialTouchY.value) + initialY.value);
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
            WindowManager.LayoutParams params3 = service.params;
            if (params3 == null) {
                Checks.throwUninitialized("params");
                throw null;
            }
            windowManager.updateViewLayout(root, params3);
        }
        return true;
    }

    public WebViewDragTouchListener(FloatBox initialX, FloatingWebViewService service, FloatBox initialY, FloatBox initialTouchX, FloatBox initialTouchY) {
        this.initialX = initialX;
        this.service = service;
        this.initialY = initialY;
        this.initialTouchX = initialTouchX;
        this.initialTouchY = initialTouchY;
    }
}
