/*
 * Collapses the floating browser back into the floating icon: on ACTION_UP it starts
 * FloatingIconService with the service's url and then stops this service.
 */
package app.floating.bridge;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.ralrivia.web.floating.service.FloatingIconService;
import com.ralrivia.web.floating.service.FloatingWebViewService;
import kotlin.jvm.internal.Intrinsics;

public final class WebViewToIconTouchListener implements View.OnTouchListener {
    public final FloatingWebViewService service;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Intrinsics.checkNotNullParameter(service, "this$0");
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Intent intent = new Intent(service, FloatingIconService.class);
            intent.putExtra("url", service.url);
            service.startService(intent);
            service.stopSelf();
        }
        // Returning true for every action, including down, is what lets the up event reach this
        // listener.
        return true;
    }

    public WebViewToIconTouchListener(FloatingWebViewService service) {
        this.service = service;
    }
}
