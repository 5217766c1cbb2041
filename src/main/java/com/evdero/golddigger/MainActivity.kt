package com.evdero.golddigger

import android.os.Bundle
import com.evdero.baseutils.BaseActivity

/**
 * The app's start: the game wrapper for the Google Play build.
 */
class MainActivity : BaseActivity() {
    override var channel: String = "google_play"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (channel == "google_play") {
            GooglePlayInAppUpdate(this).checkAndShowNativeUpdate()
        }
    }
}
