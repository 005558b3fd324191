/*
 * Forwards WebView download requests from the floating browser to Shared.Helpers.startDownload,
 * passing the owning service and the URL only; the user agent, content disposition, MIME type and
 * length are dropped.
 */
package app.floating.bridge;

import app.support.util.Shared;

import android.webkit.DownloadListener;

import com.ralrivia.web.floating.service.FloatingWebViewService;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadStartListener implements DownloadListener {
    public final FloatingWebViewService service;

    @Override
    public final void onDownloadStart(String url, String user_agent, String content_disposition, String mimetype, long contentLength) {
        Intrinsics.checkNotNullParameter(service, "this$0");
        Shared.Helpers.startDownload(service, url);
    }

    public DownloadStartListener(FloatingWebViewService service) {
        this.service = service;
    }
}
