package app.floating.bridge;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.runtime.BooleanBox;
import app.runtime.Checks;
import app.runtime.FloatBox;
import app.text.StringHelpers;
import com.ralrivia.web.floating.service.FloatingIconService;
import com.ralrivia.web.floating.service.FloatingWebViewService;

public final class IconDragListener implements View.OnTouchListener {
    public final FloatBox initialX;
    public final FloatingIconService service;
    public final FloatBox initialY;
    public final FloatBox initialTouchX;
    public final FloatBox initialTouchY;
    public final BooleanBox isDragging;
    public final float touchSlop;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        FloatBox initialX = this.initialX;
        FloatingIconService service = this.service;
        FloatBox initialY = this.initialY;
        FloatBox initialTouchX = this.initialTouchX;
        FloatBox initialTouchY = this.initialTouchY;
        BooleanBox isDragging = this.isDragging;
        float touchSlop = this.touchSlop;
        FloatingIconService.Companion companion = FloatingIconService.Companion;
        Checks.checkNotNull(initialX, "$initialX");
        Checks.checkNotNull(service, "this$0");
        Checks.checkNotNull(initialY, "$initialY");
        Checks.checkNotNull(initialTouchX, "$initialTouchX");
        Checks.checkNotNull(initialTouchY, "$initialTouchY");
        Checks.checkNotNull(isDragging, "$isDragging");
        int action = event.getAction();
        // 0 = down, 1 = up, 2 = move
        if (action != 0) {
            if (action != 1) {
                if (action != 2) {
                    return false;
                }
                float dx = event.getRawX() - initialTouchX.value;
                float dy = event.getRawY() - initialTouchY.value;
                if (dy * dy + dx * dx > touchSlop * touchSlop) {
                    isDragging.value = true;
                    WindowManager.LayoutParams params = service.params;
                    if (params == null) {
                        Checks.throwUninitialized("params");
                        throw null;
                    }
                    params.x = (int) (initialX.value + dx);
                    params.y = (int) (initialY.value + dy);
                    WindowManager windowManager = service.windowManager;
                    if (windowManager == null) {
                        Checks.throwUninitialized("windowManager");
                        throw null;
                    }
                    ViewGroup root = service.root;
                    if (root == null) {
                        Checks.throwUninitialized("root");
                        throw null;
                    }
                    windowManager.updateViewLayout(root, params);
                }
            } else {
                System.out.println((Object) StringHelpers.newBuilder("ccccc").append(isDragging.value).toString());
                if (!isDragging.value) {
                    Intent intent = new Intent(service, FloatingWebViewService.class);
                    intent.putExtra("url", service.url);
                    service.startService(intent);
                    service.stopSelf();
                }
            }
        } else {
            WindowManager.LayoutParams params = service.params;
            if (params == null) {
                Checks.throwUninitialized("params");
                throw null;
            }
            initialX.value = params.x;
            initialY.value = params.y;
            initialTouchX.value = event.getRawX();
            initialTouchY.value = event.getRawY();
            isDragging.value = false;
        }
        return true;
    }

    public IconDragListener(FloatBox initialX, FloatingIconService service, FloatBox initialY, FloatBox initialTouchX, FloatBox initialTouchY, BooleanBox isDragging, float touchSlop) {
        this.initialX = initialX;
        this.service = service;
        this.initialY = initialY;
        this.initialTouchX = initialTouchX;
        this.initialTouchY = initialTouchY;
        this.isDragging = isDragging;
        this.touchSlop = touchSlop;
    }
}
