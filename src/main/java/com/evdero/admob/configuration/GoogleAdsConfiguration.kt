/*
 * Configures the ads SDK and reads the advertising identifier for calls coming from the JS side.
 * configure registers the test device IDs and initializes the SDK, then answers true. getIDFA
 * answers with the identifier, or with an empty string when ad tracking is limited or the lookup
 * throws.
 */
package com.evdero.admob.configuration

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.evdero.shared.JSCall
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class GoogleAdsConfiguration {
    companion object {
        private const val TAG = "FRVR-Admob"
        @JvmStatic
        fun configure(c: JSCall, a: AppCompatActivity?) {
            val appid: String = c.getString("appid", "")
            // An empty or absent appid returns without touching the SDK and without answering the
            // call.
            if (appid.isEmpty()) {
                return
            }
            val configuration: RequestConfiguration.Builder = RequestConfiguration.Builder()
            val testDeviceIds: List<String> = listOf("A331D8B5C1A190DCC1DB2E291186074F", "130600C08E23A3989BA86C22523CBE7D", "264927574B8A3728F88CC0994DFD6062")
            configuration.setTestDeviceIds(testDeviceIds)
            // This is set ahead of initialize, so every ad request made afterwards carries the
            // test device list.
            MobileAds.setRequestConfiguration(configuration.build())
            MobileAds.initialize(a!!)
            c.done("result", true)
        }

        @JvmStatic
        fun getIDFA(c: JSCall, a: AppCompatActivity?) {
            var advertisingId: String = ""
            try {
                val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(a!!)
                if (!adInfo.isLimitAdTrackingEnabled) {
                    advertisingId = adInfo.id.toString()
                }
            } catch (exception: Exception) {
                Log.e(TAG, "Could not get Google Play Identifier for Advertisement: " + exception)

            }
            c.done("result", advertisingId)
        }
    }
}
