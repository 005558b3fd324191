package app.floating.bridge

import a.b.k.k
import android.content.ClipData
import android.content.ClipboardManager
import android.text.TextUtils
import android.webkit.JavascriptInterface
import app.web.core.account.session.UserSession
import com.ralrivia.web.App
import com.ralrivia.web.floating.service.FloatingWebViewService
import com.yzzfxnc2.R

class JsBridge(@JvmField val service: FloatingWebViewService) {

    @JavascriptInterface
    fun searchCC(url: String?) {
        UserSession.getInstance()
        k.i.N(service, url)
    }

    @JavascriptInterface
    fun openUrl(url: String?) {
        k.i.N(service, url)
    }

    @JavascriptInterface
    fun setUrl(url: String) {
        if (!TextUtils.isEmpty(url) && k.i.h0(url, "http", false, 2)) {
            App.instance.preferences.edit().putString("DEFAULT_URL", url).apply()
        }
    }

    @JavascriptInterface
    fun getUserToken(): String {
        return UserSession.getInstance().token
    }

    @JavascriptInterface
    fun isInstallCC(): Boolean {
        return UserSession.getInstance().isInstalled()
    }

    @JavascriptInterface
    fun isLogin(): Boolean {
        return UserSession.getInstance().isLoggedIn()
    }

    @JavascriptInterface
    fun toast(text: String?, type: Int) {
        if (type == 0) {
            k.i.f0(text)
        } else {
            k.i.e0(text)
        }
    }

    @JavascriptInterface
    fun copyText(text: String?) {
        val clipboardManager = service.getApplicationContext()
            .getSystemService("clipboard") as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText("", text))
        k.i.e0(service.getString(R.string.text_copy, text))
    }

    @JavascriptInterface
    fun share(title: String?, content: String?) {
        App.instance.handler.postDelayed(ShareRunnable(content, service, title), 100)
    }
}
