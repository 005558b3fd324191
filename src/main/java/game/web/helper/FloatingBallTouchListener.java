/*
 * Touch handler for the in-app floating ball. It keeps its gesture state in fields of the
 * MainActivity and moves the ball while dragging. A release that never became a drag calls
 * toggle(), which stops a shown service, sends the user to the overlay permission screen, or
 * starts FloatingIconService with the page URL.
 */
package game.web.helper;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ralrivia.web.floating.service.FloatingIconService;
import com.test.yuanshen.MainActivity;
import com.yzzfxnc2.R;

/** 应用内悬浮球：拖动移动，点击开关悬浮窗 */
public class FloatingBallTouchListener implements View.OnTouchListener {
    private final MainActivity activity;
    private final String url;

    public FloatingBallTouchListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        MainActivity a = activity;
        // Raw screen coordinates are used because the ball moves under the finger, which would
        // shift view-local ones.
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                a.downX = a.lastX = x;
                a.downY = a.lastY = y;
                a.dragging = false;
                // Returning true on down is what makes the later move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(a).getScaledTouchSlop();
                // Movement within the touch slop of the down point still counts as a tap. For
                // example, down at (10,10) then move to (110,60) is about 112 px away, which
                // starts a drag.
                if (!a.dragging && Math.hypot(x - a.downX, y - a.downY) < slop) {
                    return true;
                }
                a.dragging = true;
                // The ball moves by the distance since the last event, not since the down event.
                view.setX(view.getX() + x - a.lastX);
                view.setY(view.getY() + y - a.lastY);
                a.lastX = x;
                a.lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!a.dragging) {
                    toggle();
                }
                return true;
            default:
                return false;
        }
    }

    private void toggle() {
        Intent intent = new Intent(activity, FloatingIconService.class);
        if (activity.isFloatingShown()) {
            activity.stopService(intent);
        } else if (!Settings.canDrawOverlays(activity)) {
            // 没有悬浮窗权限，打开系统设置
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        } else {
            intent.putExtra("url", url);
            activity.startService(intent);
            activity.floatingIcon.setImageResource(R.drawable.ic_action_close_floating);
        }
    }
}
