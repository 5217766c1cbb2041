package com.evdero.shared

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import java.util.Locale

/**
 * Device services the page asks for: country, links, sharing, the store's rating page, and the
 * system UI.
 */
object Android {
    private const val TAG = "Wrapper"

    @JvmStatic
    fun trackError(msg: String) {
        Log.e(TAG, msg)
    }

    /**
     * Hides the system bars for a full-screen game; a car (aaos "car") keeps them.
     */
    @JvmStatic
    fun hideSystemUI(activity: Activity, aaos: String) {
        if (aaos == "car") return
        val decorView = activity.window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            decorView.windowInsetsController?.let {
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                it.hide(WindowInsets.Type.systemBars())
            }
        } else {
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
    }

    /**
     * The network's country, else the SIM's, else the locale's; upper case, as ISO 3166 writes it.
     */
    @JvmStatic
    fun getCountry(c: JSCall, activity: Activity) {
        val tm = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val country = listOf(tm?.networkCountryIso, tm?.simCountryIso, Locale.getDefault().country)
            .firstOrNull { !it.isNullOrEmpty() } ?: ""
        c.done("result", country.uppercase(Locale.ROOT))
    }

    @JvmStatic
    fun openURL(c: JSCall, activity: Activity) {
        val url = c.getString("url", "")
        c.done("result", startView(activity, Uri.parse(url)))
    }

    @JvmStatic
    fun shareLink(c: JSCall, activity: Activity) {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, c.getString("url", ""))
        activity.startActivity(Intent.createChooser(send, null))
        c.done("result", true)
    }

    /**
     * Outside Google Play the rating is the store's own page, which can always be shown.
     */
    @JvmStatic
    fun canShowRate(c: JSCall, activity: Activity) {
        c.done("result", true)
    }

    @JvmStatic
    fun showRate(c: JSCall, activity: Activity) {
        c.done("result", startView(activity, Uri.parse("samsungapps://ProductDetail/" + activity.packageName)))
    }

    private fun startView(activity: Activity, uri: Uri): Boolean {
        return try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            true
        } catch (e: Exception) {
            Log.e(TAG, "Could not open $uri", e)
            false
        }
    }
}
