/*
 * Hands a cropped avatar to the page. run() polls until the crop file has data, retrying once a
 * second on the helper's handler, then sends the file as Base64 into the WebView and notifies the
 * callback. exitOnBack ends the whole process.
 */
package game.web.helper;

import android.os.Process;
import android.util.Base64;

import com.test.yuanshen.MainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** 剪切完成后把头像交给网页 */
public class AvatarTasks implements Runnable {
    private static final int MAX_RETRY = 5;

    private final AvatarHelper helper;
    private final File file;
    private final MainActivity activity;
    private final AvatarHelper.Callback callback;

    public AvatarTasks(AvatarHelper helper, File file, MainActivity activity, AvatarHelper.Callback callback) {
        this.helper = helper;
        this.file = file;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        // 剪切程序还未写完，稍后重试
        if (file.length() == 0) {
            // This is a post-increment, so from 0 it reposts five times and run() makes six tries
            // in all. Nothing in this class resets the count.
            if (helper.retryCount++ < MAX_RETRY) {
                helper.handler.postDelayed(this, 1000L);
            }
            return;
        }
        try {
            // NO_WRAP keeps the Base64 on one line, and its alphabet contains no quote, so it fits
            // inside the single-quoted JavaScript literal.
            String base64 = Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
            activity.webView.loadUrl("javascript:uploadPicCallback('" + base64 + "')");
            callback.onUploaded(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 网页无法后退时退出应用 */
    public static void exitOnBack() {
        Process.killProcess(Process.myPid());
    }
}
