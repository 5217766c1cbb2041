/*
 * Keeps one rewarded-ad listener that init and show share. Init replaces it and loads on the UI
 * thread. Show forwards to it there, or answers with NOT_READY's ordinal when init never ran.
 */
package com.evdero.admob.rewarded

import androidx.appcompat.app.AppCompatActivity
import com.evdero.admob.enums.AdmobAdState
import com.evdero.shared.JSCall

class GoogleVideoRewardAds {
    companion object {
        private var rewardVideo: RewardedAdsListener? = null

        @JvmStatic
        fun rewardVideoInit(c: JSCall, a: AppCompatActivity) {
            val adUnitId: String? = c.getString("adunitid", "")
            rewardVideo = RewardedAdsListener(a)
            // Captured in a local so the posted block uses this init's listener, even if another
            // init replaces the field first.
            val listener = rewardVideo

            a.runOnUiThread {
                listener!!.load(a, adUnitId, c)
            }
        }

        @JvmStatic
        fun rewardVideoShow(c: JSCall, a: AppCompatActivity) {
            if (rewardVideo == null) {
                c.done("result", AdmobAdState.NOT_READY.ordinal)
                return
            }
            val listener = rewardVideo

            a.runOnUiThread {
                listener!!.show(c)
            }
        }
    }
}
