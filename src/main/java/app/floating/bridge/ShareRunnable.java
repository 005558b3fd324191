/*
 * Opens the system share chooser with text sent as plain text and title as the chooser heading;
 * FLAG_ACTIVITY_NEW_TASK is added because the chooser is started from a Service context rather
 * than an Activity.
 */
package app.floating.bridge;

import android.content.Intent;

import com.ralrivia.web.floating.service.FloatingWebViewService;
import kotlin.jvm.internal.Intrinsics;

public final class ShareRunnable implements Runnable {
    public final String text;
    public final FloatingWebViewService service;
    public final String title;

    @Override
    public final void run() {
        Intrinsics.checkNotNullParameter(service, "this$0");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The flag goes on the chooser intent, because that is the intent actually started.
        service.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public ShareRunnable(String text, FloatingWebViewService service, String title) {
        this.text = text;
        this.service = service;
        this.title = title;
    }
}
