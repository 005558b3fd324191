package app.floating.bridge;

import app.support.util.Shared;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.runtime.Checks;
import com.ralrivia.web.floating.service.FloatingWebViewService;

public final class FloatingWebViewClient extends WebViewClient {
    public final FloatingWebViewService service;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.service.pageUrl = url;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Checks.checkNotNull(view, "view");
        Checks.checkNotNull(url, "url");
        super.onPageFinished(view, url);
        WebView webView = this.service.webView;
        if (webView != null) {
            webView.loadUrl("javascript:$('#share').hide()");
        } else {
            Checks.throwUninitialized("webView");
            throw null;
        }
    }

    public FloatingWebViewClient(FloatingWebViewService service) {
        this.service = service;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Checks.checkNotNull(webView, "view");
        Checks.checkNotNull(webResourceRequest, "request");
        StringBuilder message = new StringBuilder("shouldOverrideUrlLoading ");
        message.append((Object) webResourceRequest.getUrl());
        Log.i("MainActivity", message.toString());
        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Checks.checkNotNull(webView, "view");
        Checks.checkNotNull(url, "url");
        Log.i("MainActivity", "shouldOverrideUrlLoading " + url);
        if (!Shared.Helpers.startsWith(url, "http", false, 2) && !Shared.Helpers.startsWith(url, "https", false, 2)) {
            if (!Shared.Helpers.startsWith(url, "http", false, 2) && !Shared.Helpers.startsWith(url, "https", false, 2) && !Shared.Helpers.startsWith(url, "ftp", false, 2)) {
                // Hand other schemes to an external app if one can handle them
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    if (this.service.getApplication().getPackageManager().queryIntentActivities(intent, 65536).size() > 0) {
                        intent.setFlags(268435456);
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
                    if (Shared.Helpers.startsWith(url, schemes[i], false, 2)) {
                        unmatched = false;
                    }
                }
                if (unmatched) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url)).setFlags(268435456);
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
