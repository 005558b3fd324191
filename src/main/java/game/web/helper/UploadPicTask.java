/*
 * Runnable that opens the picker for external images. The result comes back to the activity's
 * onActivityResult under request code 2000, so that code must match there.
 */
package game.web.helper;

import android.content.Intent;
import android.provider.MediaStore;

import com.test.yuanshen.MainActivity;

/** 打开相册选择图片 */
public class UploadPicTask implements Runnable {
    private final MainActivity activity;

    public UploadPicTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 2000);
    }
}
