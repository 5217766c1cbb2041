/*
 * Holds one interstitial listener that init, show and release share. Init replaces any previous
 * listener and starts loading on the UI thread. Show forwards to that listener, or answers with
 * NOT_READY's ordinal when init never ran or release cleared it.
 */
package com.evdero.admob.interstitial

import androidx.appcompat.app.AppCompatActivity
import com.evdero.admob.enums.AdmobAdState
import com.evdero.shared.JSCall

class GoogleInterstitialAds {
    companion object {
        private var loadedAd: InterstitialAdsListener? = null

        @JvmStatic
        fun interstitialInit(c: JSCall, a: AppCompatActivity) {
            val adUnitId: String? = c.getString("adunitid", "")
            // A fresh listener is made on every init, so an ad loaded by an earlier init is
            // dropped.
            loadedAd = InterstitialAdsListener()

            a.runOnUiThread {
                loadedAd!!.load(c, adUnitId, a)
            }
        }

        @JvmStatic
        fun interstitialShow(c: JSCall, a: AppCompatActivity) {
            if (loadedAd == null) {
                c.done("result", AdmobAdState.NOT_READY.ordinal)
                return
            }

            a.runOnUiThread {
                loadedAd!!.show(c, a)
            }
        }

        @JvmStatic
        fun interstitialRelease() {
            loadedAd = null
        }
    }
}
