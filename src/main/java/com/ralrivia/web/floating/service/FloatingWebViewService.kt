/*
 * Hosts a WebView in a half-screen floating window above other apps, with move, resize and close
 * handles laid over its corners. onCreate configures the WebView, attaches FloatingWebViewClient,
 * DownloadStartListener and a JsBridge exposed to page script as CcplayActivityJs, adds the
 * window, then wires the handle listeners to shared Ref holders for drag start values. Each start
 * intent loads its url extra and records it as pageUrl, which JsBridge reads before handing out
 * the user token. A configuration change rebuilds the size and recentres the window.
 */
package com.ralrivia.web.floating.service

import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import app.floating.bridge.DownloadStartListener
import app.floating.bridge.FloatingWebViewClient
import app.floating.bridge.JsBridge
import app.floating.bridge.ResizeTouchListener
import app.floating.bridge.WebViewDragTouchListener
import app.floating.bridge.WebViewToIconTouchListener
import com.yzzfxnc2.R
import kotlin.jvm.internal.Ref

class FloatingWebViewService : LifecycleService() {
    lateinit var windowManager: WindowManager
    lateinit var root: FrameLayout
    lateinit var webView: WebView
    lateinit var moveBall: ImageView
    lateinit var resizeBall: ImageView
    lateinit var closeBall: ImageView
    lateinit var params: WindowManager.LayoutParams
    @JvmField var url: String = ""
    /**
     * JsBridge.getUserToken reads this from the JavaScript bridge thread, so it is volatile to
     * make writes from other threads visible there.
     */
    @Volatile @JvmField var pageUrl: String? = null

    override fun onCreate() {
        super.onCreate()
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        initLayoutParams()


        root = FrameLayout(this)
        webView = android.webkit.WebView(this)
        webView.setWebViewClient(WebViewClient())
        webView.settings.setJavaScriptEnabled(true)

        moveBall = createIconView(R.drawable.icon_action_move, android.R.color.transparent)
        resizeBall = createIconView(R.drawable.icon_action_resize, android.R.color.transparent)
        closeBall = createIconView(R.drawable.icon_action_close, android.R.color.transparent)
        moveBall.contentDescription = getString(R.string.move)
        resizeBall.contentDescription = getString(R.string.resize)
        closeBall.contentDescription = getString(R.string.close)


        root.addView(webView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // Handles sit over the WebView: move top-right, resize bottom-right, close bottom-left;
        // being added after the WebView, they draw on top of it.
        root.addView(moveBall, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.END or Gravity.TOP))
        root.addView(resizeBall, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.END or Gravity.BOTTOM))
        root.addView(closeBall, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.START or Gravity.BOTTOM))
        webView.settings.apply {
            allowContentAccess = true
            allowFileAccess = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
            }
            setAppCacheEnabled(false)
            loadsImagesAutomatically = true
            blockNetworkImage = false
            blockNetworkLoads = false
            domStorageEnabled = true
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            loadWithOverviewMode = true
            useWideViewPort = true
            pluginState = WebSettings.PluginState.ON
            textZoom = 100
            // With app cache off and LOAD_NO_CACHE, each load goes to the network instead of any
            // stored copy.
            cacheMode = WebSettings.LOAD_NO_CACHE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // HTTPS pages are not allowed to load HTTP subresources.
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
        }
        webView.setDownloadListener(DownloadStartListener(this))
        webView.setWebViewClient(FloatingWebViewClient(this))
        // Page script reaches the bridge as window.CcplayActivityJs; it is registered before any
        // page loads (loading starts in onStartCommand), so the first page already sees it.
        webView.addJavascriptInterface(JsBridge(this), "CcplayActivityJs")

        windowManager.addView(root, params)

        // Drag and resize state shared by the touch listeners
        val initialX = Ref.FloatRef()
        val initialY = Ref.FloatRef()
        val initialTouchX = Ref.FloatRef()
        val initialTouchY = Ref.FloatRef()

        // The move listener gets all four holders, while the resize listener gets only the touch
        // pair, and those are the same objects, so both handles write the same initialTouchX and
        // initialTouchY.
        moveBall.setOnTouchListener(WebViewDragTouchListener(initialX, this, initialY, initialTouchX, initialTouchY))
        resizeBall.setOnTouchListener(ResizeTouchListener(initialTouchX, initialTouchY, this))
        closeBall.setOnTouchListener(WebViewToIconTouchListener(this))
    }

    /**
     * color is a color resource id resolved through ContextCompat, not an ARGB value.
     */
    fun createIconView(imageRes: Int, color: Int) = ImageView(this).apply {
        setImageResource(imageRes)
        setBackgroundColor(ContextCompat.getColor(this@FloatingWebViewService, color))
    }

    /**
     * Builds a fresh params object on each call, discarding any move or resize applied to the old
     * one. E.g. on a 1080x1920 screen the window is 540x960 at x=270, y=480, which centres it
     * because gravity is TOP|START.
     */
    fun initLayoutParams() {
        val displayMetrics = resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels
        val orientation = resources.configuration.orientation

        // Half-screen overlay, centered
        params = WindowManager.LayoutParams(
            (screenWidth * 0.5).toInt(), (screenHeight * 0.5).toInt(),
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP or Gravity.START
            x = (screenWidth - width) / 2
            y = (screenHeight - height) / 2
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotation swaps screen width and height, so params are rebuilt and reapplied; the window
        // goes back to a centred half-screen size.
        initLayoutParams()
        windowManager.updateViewLayout(root, params)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Same lateinit guard as in FloatingIconService: removeView runs only if onCreate created
        // root.
        if (::root.isInitialized) {
            windowManager.removeView(root)
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // A missing extra becomes an empty string, and that is still passed to loadUrl.
        url = intent.getStringExtra("url") ?: ""
        pageUrl = url
        // onCreate always runs before the first onStartCommand, so webView is set up by now; each
        // new start intent reloads with its own url.
        webView.loadUrl(url)
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {
        val defaultFlag = 0
    }
}
