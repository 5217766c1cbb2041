/*
 * Exercises the Google ad, Play Games, rating and in-app update bridge methods through the Game
 * harness. Results come back either as reply fields or as started intents, which the tests read
 * from the activity shadow. Some state outlives a single Game. The banner sits in a static field
 * that the banner test resets by reflection. The Play Games client and the in-app update state
 * also persist across Games, so those tests are written to pass in any order.
 */
package com.evdero.golddigger

import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evdero.admob.banner.GoogleBannerAds
import com.evdero.admob.enums.AdmobAdState
import com.evdero.baseutils.BaseActivity
import com.evdero.baseutils.R
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.games.GamesActivityResultCodes
import com.google.android.gms.games.leaderboard.Leaderboards
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * A BaseActivity whose channel names another store, so rating opens that store's own URL instead
 * of the Play review flow.
 */
class OtherStoreActivity : BaseActivity() {
    override var channel = "samsung"
}

@RunWith(RobolectricTestRunner::class)
class GooglePlayServicesTest {
    /**
     * Maps each reply to its result value, so a whole call can be compared with a list such as
     * listOf(true).
     */
    private fun List<JSONObject>.results() = map { it.get("result") }

    @Test
    fun bannerShowsUnderThePageAndHides() {
        // one banner per process, built by the first load: start each part as a fresh process
        val banner = GoogleBannerAds::class.java.getDeclaredField("bannerAd").apply { isAccessible = true }
        // bannerAd is static, so set(null, null) clears it and the next load builds a new banner.
        banner.set(null, null)
        val empty = Game()
        // An empty ad unit id is rejected with invalidrequest, and with no banner loaded, show
        // answers false.
        assertEquals("invalidrequest", empty.call("googlemobileadsbanner.configure", "adunitid" to "").single().get("event"))
        assertEquals(listOf(false), empty.call("googlemobileadsbanner.show").results())

        banner.set(null, null)
        val game = Game()
        val loaded = game.call("googlemobileadsbanner.load", "adunitid" to "unit-1").single()
        assertEquals("adloaded", loaded.get("event"))
        val frame = game.activity.findViewById<ConstraintLayout>(R.id.frame)
        // The load adds exactly one AdView as a direct child of the frame.
        val ad = (0 until frame.childCount).map { frame.getChildAt(it) }.filterIsInstance<AdView>().single()
        ad.minimumHeight = 50 // a real banner's height
        assertEquals(listOf(true), game.call("googlemobileadsbanner.hide").results())
        assertEquals(View.GONE, ad.visibility)
        // When hidden, the banner is GONE and the WebView reaches the frame's bottom;
        // RecordingWebView's onMeasure and setFrame give the WebView a real size here.
        assertEquals(frame.height, game.webView.bottom)
        assertEquals(listOf(true), game.call("googlemobileadsbanner.show").results())
        assertEquals(View.VISIBLE, ad.visibility)
        // When shown again, the WebView ends where the banner begins: with a 50 pixel banner its
        // bottom is the frame height minus 50, which equals ad.top.
        assertEquals(frame.height - 50, game.webView.bottom)
        assertEquals(ad.top, game.webView.bottom)
    }

    @Test
    fun interstitialShowsOnceAndRelease() {
        val game = Game()
        // With nothing loaded, interstitialshow answers the ordinal of NOT_READY rather than a
        // boolean.
        val notReady = listOf(AdmobAdState.NOT_READY.ordinal)
        // Released first so the test starts with no interstitial loaded.
        game.call("googlemobileadsinterstitial.interstitialrelease")
        assertEquals(notReady, game.call("googlemobileadsinterstitial.interstitialshow").results())
        // googleads.configure also loads an interstitial. Showing it answers true once, and the
        // spent ad then answers false, not NOT_READY.
        assertEquals("adloaded", game.call("googleads.configure", "adunitid" to "i-1").single().get("event"))
        assertEquals(listOf(true), game.call("googlemobileadsinterstitial.interstitialshow").results())
        assertEquals(listOf(false), game.call("googlemobileadsinterstitial.interstitialshow").results())

        assertEquals("invalidrequest", game.call("googlemobileadsinterstitial.interstitialinit", "adunitid" to "").single().get("event"))
        assertEquals("adloaded", game.call("googlemobileadsinterstitial.interstitialinit", "adunitid" to "i-2").single().get("event"))
        // Release sends no reply at all, and the next show finds nothing loaded.
        assertTrue(game.call("googlemobileadsinterstitial.interstitialrelease").isEmpty())
        assertEquals(notReady, game.call("googlemobileadsinterstitial.interstitialshow").results())
    }

    @Test
    fun rewardedPaysTheRewardOnce() {
        val game = Game()
        assertEquals("invalidrequest", game.call("googlemobileadsreward.rewardinit", "adunitid" to "").single().get("event"))
        assertEquals("adloaded", game.call("googlemobileadsreward.rewardinit", "adunitid" to "r-1").single().get("event"))
        // A single reply carries both the completion and the reward, coins with amount 1. A second
        // show finds the ad spent and reports error.
        val done = game.call("googlemobileadsreward.rewardshow").single()
        assertEquals("adcompleted", done.get("event"))
        assertEquals(true, done.get("result"))
        assertEquals("coins", done.get("type"))
        assertEquals(1, done.get("amount"))
        val again = game.call("googlemobileadsreward.rewardshow").single()
        assertEquals("error", again.get("event"))
        assertEquals(false, again.get("result"))
    }

    @Test
    fun adsSetupAndAdvertisingId() {
        val game = Game()
        val ids = listOf("A3299E51E484EB22B825DD372A66C00B", "1333DE59EB3107B8EE2D5D217A17E678", "26898116AF5238DAF21B2A0380810655")
        for (method in listOf("googlemobileadsinterstitial.configure", "googlemobileadsreward.configure")) {
            // The request configuration is reset each round so the previous method's test device
            // ids cannot satisfy the checks.
            MobileAds.setRequestConfiguration(RequestConfiguration.Builder().build())
            ShadowLog.clear()
            // Without an appid, configure sets no test device ids and writes no MobileAds log.
            game.call(method)
            assertEquals(emptyList<String>(), MobileAds.getRequestConfiguration().testDeviceIds)
            assertTrue(ShadowLog.getLogsForTag("MobileAds").isEmpty())
            // With an appid, configure answers true, registers the three ids above and writes
            // exactly one MobileAds log line.
            assertEquals(listOf(true), game.call(method, "appid" to "ca-app-pub-1~2").results())
            assertEquals(ids, MobileAds.getRequestConfiguration().testDeviceIds)
            assertEquals(1, ShadowLog.getLogsForTag("MobileAds").size)
        }
        // Both namespaces report the same non-empty advertising id.
        val id = game.call("googleads.getidfa").single().getString("result")
        assertTrue(id.isNotEmpty())
        assertEquals(id, game.call("googlemobileadsinterstitial.getidfa").single().getString("result"))
    }

    @Test
    fun playGamesSignsInKeepsScoresAndShowsTheLeaderboard() {
        val game = Game()
        val first = game.call("googleplay.initialize").results()
        // the client is per process: only the first call in the JVM connects
        if (first[0] == "connecting") assertEquals(listOf("connecting", "connected"), first)
        else assertEquals(listOf("alreadyinitialized"), first)
        // Any later call, in any Game, answers alreadyinitialized.
        assertEquals(listOf("alreadyinitialized"), game.call("googleplay.initialize").results())

        // A board name unique to this run, so no other submission to it can affect the score
        // checked below.
        val board = "board-${System.nanoTime()}"
        game.call("googleplaygames.submitscore", "leaderboardid" to board, "score" to 1200)
        game.call("googleplaygames.showleaderboard", "leaderboardid" to board)
        // showleaderboard starts an activity for result whose intent names the board and carries
        // the submitted score as a long.
        val intent = shadowOf(game.activity).nextStartedActivityForResult.intent
        assertEquals(Leaderboards.ACTION_SHOW_LEADERBOARD, intent.action)
        assertEquals(board, intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID))
        assertEquals(1200L, intent.getLongExtra(Leaderboards.EXTRA_SCORE, -1))

        // a new activity takes over the sign-in dialogs
        val next = Game()
        assertEquals(listOf("alreadyinitialized"), next.call("googleplay.initialize").results())
        // A sign-in started for result under request code 2124 fails, and the error dialog that
        // follows must belong to the new activity.
        next.activity.startActivityForResult(Intent("sign-in"), 2124)
        shadowOf(next.activity).receiveResult(Intent("sign-in"), GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, null)
        // The dialog's context is a wrapper around the activity, so its base context is compared
        // by identity.
        assertSame(next.activity, (ShadowAlertDialog.getLatestAlertDialog().context as ContextWrapper).baseContext)
    }

    @Test
    fun rateOnGooglePlayAndOnAnotherStore() {
        val game = Game()
        assertEquals(listOf(true), game.call("rate.canShowRate").results())
        // showRate answers true and starts the Play review flow for this package.
        assertEquals(listOf(true), game.call("rate.showRate").results())
        val review = shadowOf(game.activity).nextStartedActivity
        assertEquals(ReviewManager.ACTION_REVIEW, review.action)
        assertEquals(game.activity.packageName, review.getStringExtra(ReviewManager.EXTRA_PACKAGE_NAME))

        val other = Game(type = OtherStoreActivity::class.java)
        assertEquals(listOf(true), other.call("rate.canShowRate").results())
        assertEquals(listOf(true), other.call("rate.showRate").results())
        val view = shadowOf(other.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Rating on the other store opens that store's URL with the package name.
        assertEquals("samsungapps://ProductDetail/${other.activity.packageName}", view.dataString)
    }

    /**
     * Drains every activity started for result and keeps the request codes of update flows;
     * generateSequence stops at the first null.
     */
    private fun updates(g: Game) = generateSequence { shadowOf(g.activity).nextStartedActivityForResult }
        .filter { it.intent.action == AppUpdateManager.ACTION_UPDATE }.map { it.requestCode }.toList()

    @Test
    fun inAppUpdateImmediateOrFlexible() {
        // With no update available, no flow starts.
        assertEquals(emptyList<Int>(), updates(Game()))
        AppUpdateManager.setAvailableUpdate(5, null)
        // With the value 5, one update flow starts, under request code 428762312.
        assertEquals(listOf(428762312), updates(Game()))

        // the flexible update installs, leaving none for other tests
        AppUpdateManager.setAvailableUpdate(3, null)
        // Toasts are reset so the latest one comes from this launch.
        ShadowToast.reset()
        // With the value 3, no flow activity starts, and a toast announces the restart instead.
        assertEquals(emptyList<Int>(), updates(Game()))
        assertEquals("The application will restart automatically", ShadowToast.getTextOfLatestToast())
        // A fresh manager's info task is read at once through result, without waiting.
        val info = AppUpdateManagerFactory.create(RuntimeEnvironment.getApplication()).appUpdateInfo.result
        assertEquals(UpdateAvailability.UPDATE_NOT_AVAILABLE, info.updateAvailability())
    }
}
