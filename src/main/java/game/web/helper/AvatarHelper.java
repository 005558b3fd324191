/*
 * State and helpers for the avatar flow. AvatarTasks uses retryCount and the main-looper handler
 * to re-run its crop check, Callback does nothing by default, and getImageFile names the file the
 * cropper writes.
 */
package game.web.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;

/** 头像选择与剪切 */
public class AvatarHelper {

    public int retryCount;   // 剪切文件为空时的重试次数
    public Handler handler = new Handler(Looper.getMainLooper());

    public interface Callback {
        default void onUploaded(File file) {
        }
    }

    /** 剪切程序写入的图片文件，没有外部存储时为null */
    public static File getImageFile(Context context, String name) {
        File dir = context.getExternalFilesDir(null);
        // For the name avatar, this gives avatar.jpg in the app's external files directory.
        return dir == null ? null : new File(dir, name + ".jpg");
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
