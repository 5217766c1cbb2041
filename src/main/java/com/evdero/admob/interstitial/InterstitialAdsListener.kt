/*
 * Loads and shows a single interstitial ad and turns SDK outcomes into answers on a JS call. load
 * requests an ad and keeps it in ad once the SDK delivers it. show checks Play services, displays
 * the stored ad and then clears it, so each loaded ad is shown at most once. Load failures go
 * through reportError.
 */
package com.evdero.admob.interstitial

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.evdero.shared.JSCall
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class InterstitialAdsListener {
    private val TAG: String = "FRVR-Admob-interstitial"

    /**
     * Maps the error code to an event name and a fixed message, always with result false. An
     * unknown code falls into the generic error event with the code appended; for example, code 99
     * gives "Errorcode: 99".
     */
    private fun reportError(c: JSCall?, loadAdError: AdError) {
        Log.i(TAG, "Interstitial ad failed to load.")

        //no call to report to
        if (c == null) {
            return
        }

        when (loadAdError.code) {
            AdRequest.ERROR_CODE_APP_ID_MISSING ->
                c.done("event", "appidmissing", "result", false, "message", "The ad request was not made due to a missing app ID")
            AdRequest.ERROR_CODE_INTERNAL_ERROR ->
                c.done("event", "internalerror", "result", false, "message", "Something happened internally; for instance, an invalid response was received from the ad server")
            AdRequest.ERROR_CODE_INVALID_REQUEST ->
                c.done("event", "invalidrequest", "result", false, "message", "The ad request was invalid; for instance, the ad unit ID was incorrect")
            AdRequest.ERROR_CODE_NETWORK_ERROR ->
                c.done("event", "networkerror", "result", false, "message", "The ad request was unsuccessful due to network connectivity")
            AdRequest.ERROR_CODE_MEDIATION_NO_FILL ->
                c.done("event", "mediationnofill", "result", false, "message", "The mediation adapter did not fill the ad request")
            AdRequest.ERROR_CODE_NO_FILL ->
                c.done("event", "nofill", "result", false, "message", "The ad request was successful, but no ad was returned due to lack of ad inventory")
            else ->
                c.done("event", "error", "result", false, "message", "ad failed to load with no specific error. Errorcode: " + loadAdError.code)
        }
    }

    /**
     * Set only by a successful load and cleared by every show, whether it succeeded or not.
     */
    var ad: InterstitialAd? = null

    fun load(c: JSCall?, adUnitId: String?, a: AppCompatActivity) {
        //listener for listening to loading state
        val adLoadCallback: InterstitialAdLoadCallback =  object: InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                reportError(c, loadAdError)
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                super.onAdLoaded(interstitialAd)
                // Answers the load call with adloaded, then keeps the ad for the next show.
                c!!.done("event", "adloaded", "result", true)
                ad = interstitialAd
            }
        }

        val adRequest: AdRequest = AdRequest.Builder().build()
        // This is asynchronous: the callback above answers the call later, not this method.
        InterstitialAd.load(a, adUnitId!!, adRequest, adLoadCallback)
    }

    fun show(c: JSCall, a: AppCompatActivity) {
        // Without Play services, the call is answered with an error and nothing is shown, but the
        // stored ad is still dropped below.
        val status: Int = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(a)
        val success: Boolean = status == ConnectionResult.SUCCESS
        if (!success) {
            val message: String = "this device does not have google play services available"
            c.done("event", "error", "result", false, "message", message)
        } else {
            if (ad == null) {
                c.done("event", "interstitialShow", "result", false)
            } else {
                // The call is answered true as soon as show is requested, not after the ad closes.
                ad!!.show(a)
                c.done("event", "interstitialShow", "result", true)
            }
        }

        // Cleared on every path, so a second show without a new load answers false.
        ad = null
    }
}
