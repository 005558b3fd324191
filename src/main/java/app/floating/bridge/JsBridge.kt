/*
 * Exposes methods that page script in the floating WebView can call, each marked
 * @JavascriptInterface so the WebView makes it reachable from JavaScript. Calls go to
 * Shared.Helpers for downloads, toasts and page checks, to UserSession for install and login
 * state, and to the app preferences, clipboard and handler.
 */
package app.floating.bridge

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.webkit.JavascriptInterface
import app.support.util.Shared
import game.cc.sdk.account.session.UserSession
import com.ralrivia.web.App
import com.ralrivia.web.floating.service.FloatingWebViewService
import com.yzzfxnc2.R

class JsBridge(@JvmField val service: FloatingWebViewService) {

    @JavascriptInterface
    fun searchCC(url: String?) {
        UserSession.get()
        Shared.Helpers.startDownload(service, url)
    }

    @JavascriptInterface
    fun openUrl(url: String?) {
        Shared.Helpers.startDownload(service, url)
    }

    @JavascriptInterface
    fun setUrl(url: String) {
        // Only non-empty values starting with "http" (which includes "https") are stored as
        // DEFAULT_URL; anything else is dropped with no feedback to the page.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            App.instance.preferences.edit().putString("DEFAULT_URL", url).apply()
        }
    }

    @JavascriptInterface
    fun getUserToken(): String {
        // The token is released only when Shared.Helpers.isGamePage accepts the service's current
        // pageUrl; any other page gets an empty string.
        return if (Shared.Helpers.isGamePage(service, service.pageUrl)) UserSession.get().token else ""
    }

    @JavascriptInterface
    fun isInstallCC(): Boolean {
        return UserSession.get().isInstalled()
    }

    @JavascriptInterface
    fun isLogin(): Boolean {
        return UserSession.get().isLoggedIn()
    }

    @JavascriptInterface
    fun toast(text: String?, type: Int) {
        // Type 0 shows a short toast; every other value, negatives included, shows a long one.
        if (type == 0) {
            Shared.Helpers.showShortToast(text)
        } else {
            Shared.Helpers.showLongToast(text)
        }
    }

    @JavascriptInterface
    fun copyText(text: String?) {
        val clipboardManager = service.getApplicationContext()
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip gets an empty label, and the toast repeats the copied text through the
        // R.string.text_copy format.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("", text))
        Shared.Helpers.showLongToast(service.getString(R.string.text_copy, text))
    }

    @JavascriptInterface
    fun share(title: String?, content: String?) {
        // The share is posted to the app handler and runs there after 100 ms, not on the
        // JavaScript bridge thread that called this method.
        App.instance.handler.postDelayed(ShareRunnable(content, service, title), 100)
    }
}
