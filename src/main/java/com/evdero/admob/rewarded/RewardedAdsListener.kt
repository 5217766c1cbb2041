/*
 * Loads and shows one rewarded ad and reports load, reward, dismissal and failures on JS calls.
 * load stores the ad from the SDK callback. show installs a full-screen callback, then displays
 * the ad with a reward listener. The reward listener records the earned item and sets state, and
 * the dismissal callback reads both to build the final answer. As a result, showing a loaded ad is
 * answered only when it closes or fails to show.
 */
package com.evdero.admob.rewarded

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.evdero.shared.JSCall
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.util.HashMap

class RewardedAdsListener(private val activity: AppCompatActivity) {
    private val TAG: String ="FRVR-Admob-rewarded"

    /**
     * Set by a successful load; cleared by the reward listener and by dismissal.
     */
    private var loadedRewardedAd: RewardedAd? = null
    /**
     * Written by the reward listener and consumed by the dismiss callback, which clears it after
     * copying the type and amount.
     */
    private var earnedRewardItem: RewardItem? = null
    /**
     * True once a reward arrives and false after a show failure. Dismissal reports it as the
     * result.
     */
    var state: Boolean = false

    /**
     * Maps the load error code to an event name and message, with result false. A null callback
     * only logs.
     */
    private fun reportError(callback: JSCall?, loadAdError: AdError) {
        Log.i(TAG, "Reward based video ad failed to load.")

        //no call to report to
        if (callback == null) {
            return
        }
        when (loadAdError.code) {
            AdRequest.ERROR_CODE_APP_ID_MISSING -> callback.done("event", "appidmissing", "result", false, "message", "The ad request was not made due to a missing app ID")
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> callback.done("event", "internalerror", "result", false, "message", "Something happened internally; for instance, an invalid response was received from the ad server")
            AdRequest.ERROR_CODE_INVALID_REQUEST -> callback.done("event", "invalidrequest", "result", false, "message", "The ad request was invalid; for instance, the ad unit ID was incorrect")
            AdRequest.ERROR_CODE_NETWORK_ERROR ->
                callback.done("event", "networkerror", "result", false, "message", "The ad request was unsuccessful due to network connectivity")
            AdRequest.ERROR_CODE_MEDIATION_NO_FILL ->
                callback.done("event", "mediationnofill", "result", false, "message", "The mediation adapter did not fill the ad request")
            AdRequest.ERROR_CODE_NO_FILL ->
                callback.done("event", "nofill", "result", false, "message", "The ad request was successful, but no ad was returned due to lack of ad inventory")
            else ->
                callback.done("event", "error", "result", false, "message", "ad failed to load with no specific error. Errorcode: " + loadAdError.code)
        }
    }

    fun show(c: JSCall?) {
        if (loadedRewardedAd != null) {
            // Installed before show so that failure and dismissal reach this show's call.
            loadedRewardedAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    state = false
                    // Show failures have codes of their own, so JS gets a plain error with the
                    // SDK's message.
                    c?.done("event", "error", "result", false, "message", adError.message)
                }

                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    Log.i(TAG, "Reward based video ad is closed.")
                    loadedRewardedAd = null
                    if (c != null) {
                        // Example: a reward of type coins, amount 10, followed by close gives
                        // result true, event adcompleted, type coins and amount 10. Closing before
                        // any reward gives event skipped, with the result taken from state.
                        val result = HashMap<String, Any>()
                        result["result"] = state
                        result["event"] = "adcompleted"
                        if (earnedRewardItem != null) {
                            result["type"] = earnedRewardItem!!.type
                            result["amount"] = earnedRewardItem!!.amount
                            earnedRewardItem = null
                        } else {
                            result["event"] = "skipped"
                        }
                        c.done(result)
                    }
                }
            }
            // The reward callback and the dismissal drop the loaded ad, so it cannot be shown
            // twice; the reward callback stores the item for the dismiss callback.
            loadedRewardedAd!!.show(activity) { rewardItem ->
                loadedRewardedAd = null
                Log.e(TAG, "Reward received with currency: " + rewardItem.type + ", amount " + rewardItem.amount + ".")
                // The reward listener runs before dismissal, which is why state and the item are
                // kept in fields rather than answered here.
                state = true
                earnedRewardItem = rewardItem
            }
        } else {
            // With no ad loaded, the call is answered at once with an error and nothing is shown.
            c!!.done("event", "error", "result", false, "message", "The rewarded ad wasn't loaded yet.")
            Log.d("TAG", "The rewarded ad wasn't loaded yet.")
        }
    }

    fun load(a: AppCompatActivity?, adUnitId: String?, c: JSCall?) {
        //listener for listening to loading state
        val adLoadCallback: RewardedAdLoadCallback = object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                reportError(c, loadAdError)
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                super.onAdLoaded(rewardedAd)

                // Replaces any earlier ad that was not shown. The load call is answered adloaded,
                // or left unanswered if it is null.
                loadedRewardedAd = rewardedAd
                Log.i(TAG, "Reward based video ad is received.")
                c?.done("event", "adloaded", "result", true)
            }
        }

        val adRequest: AdRequest = AdRequest.Builder().build()
        // Uses the activity passed here, not the constructor's activity that show uses.
        RewardedAd.load(a!!, adUnitId!!, adRequest, adLoadCallback)
    }
}
