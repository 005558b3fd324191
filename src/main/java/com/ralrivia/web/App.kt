/*
 * Application that keeps a static handle to itself, a private preferences file named app, and a
 * main-looper handler for other classes to share. instance is set only in onCreate, so reading it
 * before then throws.
 */
package com.ralrivia.web

import android.app.Application
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.TypedValue

class App : Application() {
    // DEFAULT_URL, userId, token
    lateinit var preferences: SharedPreferences
    @JvmField val handler = Handler(Looper.getMainLooper())

    override fun onCreate() {
        super.onCreate()
        instance = this
        preferences = getSharedPreferences("app", MODE_PRIVATE)
    }

    fun dpToPx(dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()

    companion object {
        lateinit var instance: App
    }
}
