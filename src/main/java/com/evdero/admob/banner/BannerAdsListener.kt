/*
 * Places a banner ad view below a web view inside an existing constraint layout, and lets script
 * callers load, show and hide it. The constructor finds both views, creates the ad view and
 * installs an ad listener. load starts a request and queues callbacks; the listener answers every
 * queued callback once, on success or failure, and then clears the queue. show and hide change the
 * ad's visibility and re-anchor the web view's bottom edge to either the ad or the parent. The
 * isLoading and isLoaded flags are shared between the request side and the listener events.
 */
package com.evdero.admob.banner

import android.util.Log
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
import androidx.constraintlayout.widget.ConstraintSet
import com.evdero.shared.JSCall
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class BannerAdsListener(
    private val adUnitId: String,
    private val containerViewId: Int,
    private val webViewContainerId: Int,
    activity: AppCompatActivity
) {
    private val TAG = "FRVR-Admob-banner"

    // Variables
    private lateinit var frame: ConstraintLayout
    private lateinit var containerView: ConstraintLayout
    private lateinit var adView: AdView
    private lateinit var webView: WebView
    private var isLoading = false
    private var isLoaded = false
    /**
     * Callbacks waiting on the current request. Each one gets the same outcome, and the array is
     * then emptied so that no callback is answered twice.
     */
    private var loadCallbacks:Array<JSCall> = arrayOf()

    init {
        // This must run before the listener is set, because addView is what creates adView.
        addView(activity)
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                isLoaded = true
                isLoading = false

                loadCallbacks.forEach {
                    it.done(
                        "event", "adloaded",
                        "result", true    // always true, failures are reported through onAdFailedToLoad
                    )
                }

                loadCallbacks = arrayOf()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Code to be executed when an ad request fails.
                isLoading = false
                isLoaded = false
                reportError(adError)
            }
        }
    }

    fun load(c:JSCall?) {
        // A call made while a request is in flight only joins the queue. For example, three load
        // calls before the ad arrives give one request and three "adloaded" replies.
        if(c != null) loadCallbacks += c
        if (isLoading) return

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        isLoading = true
        // Loading again makes show return false until the next onAdLoaded.
        isLoaded = false
    }


    fun show(c: JSCall?) {
        // If no ad has loaded, nothing changes on screen and the caller is told false.
        if (isLoaded) {
            adView.visibility = View.VISIBLE
            webView.layoutParams = webViewLayoutParams(true)
        }
        c?.done("result", isLoaded)
    }

    fun hide(c:JSCall?) {
        // hide always reports true, whatever the load state is.
        adView.visibility = View.GONE
        webView.layoutParams = webViewLayoutParams(false)
        c?.done("result", true)
    }

    // Privates
    private fun addViewTest(a: AppCompatActivity) {
        frame = ConstraintLayout(a).apply {
            id = containerViewId
        }

        adView.adUnitId = adUnitId
        adView = AdView(a).apply {
            adSize = AdSize.SMART_BANNER
            id = View.generateViewId()
            layoutParams = bannerAdLayoutParams()
        }
        frame.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        frame.addView(adView)
    }

    private fun addView(a: AppCompatActivity) {
        // Both ids must name views in the activity's layout. The web view's layout params must be
        // ConstraintLayout.LayoutParams for the cast in webViewLayoutParams to succeed.
        containerView = a.findViewById(containerViewId)
        webView = a.findViewById(webViewContainerId)

        adView = AdView(a).apply {
            adUnitId = this@BannerAdsListener.adUnitId
            adSize = AdSize.SMART_BANNER
            id = View.generateViewId()
            layoutParams = bannerAdLayoutParams()
        }
        // The web view's bottom is tied to the ad's top from the start, before any ad has loaded.
        webView.layoutParams = webViewLayoutParams(true)
        containerView.addView(adView)
    }

    /**
     * The banner is full width and its own height. Its top is constrained to the web view's bottom
     * and its bottom to the parent's bottom, so it sits between the two.
     */
    private fun bannerAdLayoutParams(): LayoutParams {
        return LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topToBottom = webViewContainerId
            bottomToBottom = ConstraintSet.PARENT_ID
            startToStart = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID
        }
    }

    private fun webViewLayoutParams(show:Boolean): LayoutParams {
        // This edits the web view's existing params object in place. Callers assign it back so
        // that the view lays itself out again.
        val layoutParams = webView.layoutParams as LayoutParams
        if(show) {
            layoutParams.bottomToTop = adView.id
        } else {
            // Clearing the tie to the ad lets the web view stretch down to the parent's bottom
            // while the banner is gone.
            layoutParams.bottomToTop = LayoutParams.UNSET
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID
        }

        return layoutParams
    }

    private fun reportError(adError: AdError) {
        Log.i(TAG, "Interstitial ad failed to load.")

        // When no caller is waiting, a failure is only logged.
        if (loadCallbacks.isNullOrEmpty()) return
        var event = "error"
        // Known codes map to a short event name and a message. Any other code keeps the event
        // "error"; for example, code 99 gives the message ending "Errorcode: 99".
        val message = when (adError.code) {
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> {
                event = "internalerror"
                "Something happened internally; for instance, an invalid response was received from the ad server"


            }
            AdRequest.ERROR_CODE_INVALID_REQUEST -> {
                event = "invalidrequest"
                "The ad request was invalid; for instance, the ad unit ID was incorrect"

            }
            AdRequest.ERROR_CODE_NETWORK_ERROR -> {
                event = "networkerror"
                "The ad request was unsuccessful due to network connectivity"
            }
            AdRequest.ERROR_CODE_NO_FILL -> {
                event = "nofill"
                "The ad request was successful, but no ad was returned due to lack of ad inventory"

            }
            AdRequest.ERROR_CODE_MEDIATION_NO_FILL -> {
                event = "mediationnofill"
                "The mediation adapter did not fill the ad request"

            }
            AdRequest.ERROR_CODE_APP_ID_MISSING -> {
                event = "appidmissing"
                "The ad request was not made due to a missing app ID"
            }
            else -> "ad failed to load with no specific error. Errorcode: ${adError.code}"
        }

        loadCallbacks.forEach {
            it.done(
                "event", event,
                "result", false,
                "message", message
            )
        }
        loadCallbacks = arrayOf()
    }

}
