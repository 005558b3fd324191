/*
 * Tracks page navigation for the floating browser service and decides where links go.
 * onPageStarted records the current URL on the service, and onPageFinished injects a script into
 * the service's WebView. The String overload of shouldOverrideUrlLoading keeps http and https in
 * the WebView and sends other schemes to external apps, while the request-based overload only logs
 * and defers to the default behaviour.
 */
package app.floating.bridge;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrivia.web.floating.service.FloatingWebViewService;
import kotlin.jvm.internal.Intrinsics;

public final class FloatingWebViewClient extends WebViewClient {
    public final FloatingWebViewService service;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Stored as soon as loading starts, so pageUrl can name a page that is still loading.
        this.service.pageUrl = url;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        super.onPageFinished(view, url);
        // Reads the service's webView rather than the view argument; if the service has not
        // assigned it yet, the else branch throws.
        WebView webView = this.service.webView;
        if (webView != null) {
            // A javascript: URL runs in the current page and calls $ to hide the element with id
            // share, so it only has an effect when the page defines $.
            webView.loadUrl("javascript:$('#share').hide()");
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
    }

    public FloatingWebViewClient(FloatingWebViewService service) {
        this.service = service;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        StringBuilder message = new StringBuilder("shouldOverrideUrlLoading ");
        message.append(webResourceRequest.getUrl());
        Log.i("MainActivity", message.toString());
        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        Log.i("MainActivity", "shouldOverrideUrlLoading " + url);
        // Any URL starting with http, which includes https, skips this block and gets the default
        // handling at the end.
        if (!url.startsWith("http") && !url.startsWith("https")) {
            if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
                // Hand other schemes to an external app if one can handle them
                try {
                    // A parse or lookup failure returns false, letting the WebView try the URL
                    // itself; when no activity matches, control reaches the return true below and
                    // the load is dropped.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (this.service.getApplication().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                        // Service, not an Activity context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.service.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
            } else {
                String[] schemes = {"tbopen:", "zhihu:", "vipshop:", "youku:", "uclink:", "ucbrowser:", "newsapp:", "sinaweibo:", "suning:", "pinduoduo:", "baiduboxapp:", "qtt:"};
                int j = schemes.length;
                boolean unmatched = true;
                for (int i = 0; i < j; i++) {
                    if (url.startsWith(schemes[i])) {
                        unmatched = false;
                    }
                }
                // URLs whose prefix is in the list are neither opened nor loaded: they reach
                // return true and the navigation is cancelled.
                if (unmatched) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        this.service.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }
}
