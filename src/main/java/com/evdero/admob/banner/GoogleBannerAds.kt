/*
 * Keeps one shared banner for the whole process and forwards script calls to it on the UI thread.
 * The first load builds it from the call's "adunitid" value and the given view ids. Later loads
 * reuse that banner, so any new ids they pass are ignored. show and hide need load to have run
 * first, because otherwise the lateinit field is unset and reading it throws.
 */
package com.evdero.admob.banner

import androidx.appcompat.app.AppCompatActivity
import com.evdero.shared.JSCall

class GoogleBannerAds {
    companion object {
        private lateinit var bannerAd: BannerAdsListener

        @JvmStatic
        fun load(c:JSCall, a:AppCompatActivity, containerViewId:Int, webViewContainerId:Int) {
            a.runOnUiThread {
                if (!::bannerAd.isInitialized) {
                    val adUnitId = c.getString("adunitid", "")
                    bannerAd = BannerAdsListener(adUnitId, containerViewId, webViewContainerId, a)
                }

                bannerAd.load(c)
            }
        }

        @JvmStatic
        fun show(c:JSCall, a:AppCompatActivity) {
            a.runOnUiThread {
                bannerAd.show(c)
            }
        }

        @JvmStatic
        fun hide(c:JSCall, a:AppCompatActivity) {
            a.runOnUiThread {
                bannerAd.hide(c)
            }
        }
    }
}
