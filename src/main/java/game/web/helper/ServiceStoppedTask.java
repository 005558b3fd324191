/*
 * Restores the floating ball's open icon, undoing the close icon that FloatingBallTouchListener
 * sets when it starts the service.
 */
package game.web.helper;

import com.test.yuanshen.MainActivity;
import com.yzzfxnc2.R;

/** 悬浮窗服务停止后恢复悬浮球图标 */
public class ServiceStoppedTask implements Runnable {
    private final MainActivity activity;

    public ServiceStoppedTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.floatingIcon.setImageResource(R.drawable.ic_action_open_floting);
    }
}
