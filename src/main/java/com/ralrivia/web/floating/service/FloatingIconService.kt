/*
 * Shows a small overlay, the app icon beside a close button, added straight to the WindowManager
 * so it floats above other apps. onCreate builds the views and window params, adds the window,
 * then gives IconDragListener shared Ref holders for the start position, touch point and a moved
 * flag, plus a 5 dp threshold. onStartCommand stores the url extra. The companion running flag is
 * set in onCreate and cleared in onDestroy, which also broadcasts SERVICE_STOPPED and removes the
 * overlay.
 */
package com.ralrivia.web.floating.service

import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import app.floating.bridge.IconCloseListener
import app.floating.bridge.IconDragListener
import com.ralrivia.web.App
import com.yzzfxnc2.R
import kotlin.jvm.internal.Ref

class FloatingIconService : LifecycleService() {
    lateinit var windowManager: WindowManager
    lateinit var root: ViewGroup
    lateinit var floatingBall: ImageView
    lateinit var close: ImageView
    lateinit var params: WindowManager.LayoutParams
    @JvmField var url: String = ""

    /**
     * Returning null means the service cannot be bound; it is driven only by start intents.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        running = true
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager

        params = WindowManager.LayoutParams().apply {
            format = PixelFormat.RGBA_8888
            // FLAG_NOT_FOCUSABLE leaves key input with whatever is underneath, so the overlay
            // never takes the keyboard or back key.
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            // Before Android O the older TYPE_SYSTEM_ALERT is used; from O on, apps drawing over
            // others must use TYPE_APPLICATION_OVERLAY.
            type = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            } else {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            }
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            // With START|TOP gravity, x and y are offsets from the top-left corner, so the icon
            // starts at the left edge, 100 px down.
            gravity = Gravity.START or Gravity.TOP
            x = 0
            y = 100
        }


        root = LinearLayout(this).apply {
            setBackgroundResource(R.drawable.floatting_icon_bg)
            setPadding(padding, padding,
                padding, padding)
            gravity = Gravity.CENTER_VERTICAL
        }
        close = ImageView(this).apply {
            setImageResource(R.drawable.icon_close)
            contentDescription = getString(R.string.close)
            // The close button gets double left padding to space it from the ball.
            setPadding(padding * 2, padding,
                padding, padding)
        }
        floatingBall = ImageView(this).apply {
            setImageResource(R.mipmap.ic_launcher)
            contentDescription = getString(R.string.app_name)
            setBackgroundColor(ContextCompat.getColor(this@FloatingIconService, android.R.color.transparent))
        }
        // The ball is fixed at 44 dp square in pixels; the close button keeps its drawable's own
        // size.
        root.addView(floatingBall, LinearLayout.LayoutParams(ballSize, ballSize))
        root.addView(close)

        windowManager.addView(root, params)


        // Drag state shared with the touch listener
        val initialX = Ref.FloatRef()
        val initialY = Ref.FloatRef()
        val initialTouchX = Ref.FloatRef()
        val initialTouchY = Ref.FloatRef()
        val hasMoved = Ref.BooleanRef()
        // 5 dp converted for this screen's density, e.g. 10 px at density 2.0, passed to the
        // listener as its threshold.
        val threshold =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics)

        root.setOnTouchListener(
            IconDragListener(
                initialX, this,
                initialY, initialTouchX,
                initialTouchY, hasMoved, threshold
            )
        )


        close.setOnClickListener(IconCloseListener(this))

    }


    override fun onDestroy() {
        super.onDestroy()
        running = false
        sendBroadcast(Intent("SERVICE_STOPPED"))
        // root is lateinit, so the check skips removal when onCreate never got far enough to
        // create it; removeViewImmediate takes the overlay off at once.
        if (::root.isInitialized) {
            windowManager.removeViewImmediate(root)
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // A missing extra becomes an empty string, so url is never null.
        url = intent.getStringExtra("url") ?: ""
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {
        val instance: FloatingIconService? = null
        var running: Boolean = false
        /**
         * padding and ballSize are read from App.instance once, when the companion is first
         * touched, so App must be set up before this service is created.
         */
        val padding = App.instance.dpToPx(5f)
        val ballSize = App.instance.dpToPx(44f)
    }
}
