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
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        service.startActivity(Intent.createChooser(intent, title).addFlags(268435456));
    }

    public ShareRunnable(String text, FloatingWebViewService service, String title) {
        this.text = text;
        this.service = service;
        this.title = title;
    }
}
