/*
 * Drives MainActivity through the Game harness on Robolectric and checks its core behaviour: the
 * local HTTP server that serves the page, the json1 bridge, preferences, lifecycle events, the
 * handover from splash to game, back press, device calls, the restart after death and the consent
 * frame. Each test builds a fresh Game and sends messages as the page's script would. It then
 * reads the replies that the harness parses from scripts evaluated on that Game's WebView. Delayed
 * work runs only when the main looper is idled, so tests that depend on timing advance the clock
 * with idleFor.
 */
package com.evdero.golddigger

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowInsetsController
import com.evdero.baseutils.BaseActivity
import com.evdero.baseutils.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.io.IOException
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.time.Duration

/**
 * The activity, WebView, looper, logs and dialogs are Robolectric shadows, and Robolectric gives
 * each test fresh app data.
 */
@RunWith(RobolectricTestRunner::class)
class CoreTest {
    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due in that
     * time; Game.idle runs only tasks due now, so delayed steps need this.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Makes a real HTTP request to the game's local server and returns the status code, the
     * Content-Type and the body.
     */
    private fun fetch(url: String): Triple<Int, String?, String> {
        val conn = URL(url).openConnection() as HttpURLConnection
        val code = conn.responseCode
        // HttpURLConnection throws from inputStream on error statuses, so codes of 400 and above
        // read errorStream instead; a null stream gives an empty body.
        val body = (if (code < 400) conn.inputStream else conn.errorStream)?.bufferedReader()?.readText() ?: ""
        return Triple(code, conn.contentType, body)
    }

    @Test
    fun launchShowsSplashAndServesThePage() {
        val game = Game()
        assertEquals(View.INVISIBLE, game.webView.visibility)
        assertNotNull(game.activity.findViewById<View>(R.id.imageView))
        val url = shadowOf(game.webView).lastLoadedUrl
        // matchEntire fails on any extra, missing or reordered query parameter. The launch URL
        // must carry locale en, an empty browserType and aaos, store google and isChromeOSDevice
        // false. Group 1 is the port.
        val port = Regex("http://127.0.0.1:(\\d+)/index.html\\?locale=en&browserType=&androidStore=google" +
                "&aaos=&isChromeOSDevice=false").matchEntire(url)!!.groupValues[1].toInt()
        // The port scan starts at 19842, so no lower port may appear.
        assertTrue(port >= 19842)

        val page = fetch(url)
        assertEquals(200, page.first)
        assertEquals("text/html", page.second)
        assertTrue(page.third.contains("FRVRSDKBridge"))
        // The root path answers with the same body as /index.html.
        assertEquals(page.third, fetch("http://127.0.0.1:$port/").third)
        assertEquals(404, fetch("http://127.0.0.1:$port/missing.js").first)

        // a local link is loaded in its place, with the locale and store added
        val next = request("http://127.0.0.1:$port/next.html", true)
        // Returning true means the client took the link over; the URL it then loads keeps only
        // locale and androidStore, not the other launch parameters.
        assertTrue(shadowOf(game.webView).webViewClient.shouldOverrideUrlLoading(game.webView, next))
        assertEquals("http://127.0.0.1:$port/next.html?locale=en&androidStore=google", shadowOf(game.webView).lastLoadedUrl)
    }

    @Test
    fun theFirstFreePortIsTaken() {
        // Probes a port by binding a ServerSocket and closing it at once; an IOException means
        // something else holds the port.
        fun free(p: Int) = try { ServerSocket(p).close(); true } catch (e: IOException) { false }
        // Holds the first port from 19842 upward that is free now, so the game must skip it. For
        // example, if 19842 is free, the test holds it and expects 19843 or a later port.
        val held = ServerSocket(generateSequence(19842) { it + 1 }.first { free(it) })
        val game = Game()
        val port = Regex(":(\\d+)/").find(shadowOf(game.webView).lastLoadedUrl)!!.groupValues[1].toInt()
        // The held port is released only after the game's port has been read; localPort can still
        // be read after close.
        held.close()
        assertTrue(port > held.localPort)
        // Every port below the game's, other than the held one, must still be taken, which shows
        // the game picked the first free port it found.
        assertTrue((19842 until port).none { it != held.localPort && free(it) })
    }

    @Test
    fun bridgeEchoesTheCallbackAndEscapesTheReply() {
        val game = Game()
        // A single quote, a double quote and a backslash all need escaping for the reply to fit in
        // the single-quoted JS literal that parseReply unpacks.
        val text = "it's a \"quote\" and a \\ backslash"
        game.call("preferences.setstring", "key" to "s", "value" to text)
        // Posted raw so the callback can be a string; the reply must echo it unchanged.
        game.post("json1:{\"_method\":\"preferences.getstring\",\"_callback\":\"cb-7\",\"key\":\"s\"}")
        val reply = game.replies().last()
        assertEquals("cb-7", reply.get("_callback"))
        assertEquals(text, reply.get("result"))

        // Malformed messages are checked by counting scripts, because none of the four below may
        // produce a reply or any other script.
        val before = game.scripts().size
        game.post("json1:{not json")
        game.post("json1:{\"_method\":5,\"_callback\":1}")
        game.post("json1:{\"_method\":\"no.such.method\",\"_callback\":1}")
        // A message with no colon has no format prefix and is dropped as well.
        game.post("no colon here")
        assertEquals(before, game.scripts().size)
    }

    @Test
    fun preferencesKeepEachType() {
        val game = Game()
        game.call("preferences.setbool", "key" to "b", "value" to true)
        game.call("preferences.setint", "key" to "i", "value" to 42)
        game.call("preferences.setfloat", "key" to "f", "value" to 1.5)
        assertEquals(true, game.call("preferences.getbool", "key" to "b").single().get("result"))
        assertEquals(42, game.call("preferences.getint", "key" to "i").single().get("result"))
        // 1.5 is exact in binary floating point, so the comparison can demand an exact match.
        assertEquals(1.5, game.call("preferences.getfloat", "key" to "f").single().getDouble("result"), 0.0)
        // getstring converts a value of another type
        assertEquals("42", game.call("preferences.getstring", "key" to "i").single().get("result"))

        // After removal getbool falls back to false and reports keyFound false, which tells a
        // missing key apart from a stored false.
        game.call("preferences.remove", "key" to "b")
        val removed = game.call("preferences.getbool", "key" to "b").single()
        assertEquals(false, removed.get("result"))
        assertEquals(false, removed.get("keyFound"))
    }

    @Test
    fun eventsReachTheirListeners() {
        val game = Game()
        // Listeners are registered after setup, so the first launch's onStart is not counted; only
        // the one from restart is.
        val onPause = game.send("events.listenforevent", "event" to "onPause")
        val onStart = game.send("events.listenforevent", "event" to "onStart")
        val onBack = game.send("events.listenforevent", "event" to "onBackPressed")
        // pause().stop() fires onPause once, and restart() then runs onRestart, onStart and
        // onResume, which gives the single onStart.
        game.controller.pause().stop()
        game.controller.restart()
        // With an onBackPressed listener the press is reported to the page, and the activity must
        // not finish.
        game.activity.onBackPressed()
        game.idle()
        assertEquals(1, game.replies(onPause).size)
        assertEquals(1, game.replies(onStart).size)
        assertEquals(1, game.replies(onBack).size)
        assertFalse(game.activity.isFinishing)
    }

    @Test
    fun gameShowsAfterShowgameAndResizeInEitherOrder() {
        val first = Game()
        // showgame alone keeps the WebView hidden. It becomes visible only once the delayed work
        // run by the 300 ms idle has also happened, and the splash image is then removed.
        first.call("showgame")
        assertEquals(View.INVISIBLE, first.webView.visibility)
        idleFor(300)
        assertEquals(View.VISIBLE, first.webView.visibility)
        assertNull(first.activity.findViewById(R.id.imageView))

        val second = Game()
        // Here the delayed work runs first, so the splash stays until showgame, which then shows
        // the game at once.
        idleFor(300)
        assertNotNull(second.activity.findViewById(R.id.imageView))
        second.call("showgame")
        assertEquals(View.VISIBLE, second.webView.visibility)
        assertNull(second.activity.findViewById(R.id.imageView))
    }

    @Test
    fun backPressAsksWhenModal() {
        val game = Game()
        // ShowModal opens a dialog built from titleTxt, msgTxt, confirmTxt and cancelTxt; the call
        // is answered only when a button is pressed.
        val id = game.send("android.dobackpress", "type" to "ShowModal", "titleTxt" to "Quit?",
            "msgTxt" to "Leave the game", "confirmTxt" to "Yes", "cancelTxt" to "No")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Quit?", shadowOf(dialog).title)
        assertEquals("Leave the game", shadowOf(dialog).message)
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        // Cancelling answers the callback with playerAction PlayerCancel and keeps the game
        // running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        game.idle()
        assertEquals("PlayerCancel", game.replies(id).single().get("playerAction"))
        assertFalse(game.activity.isFinishing)

        // Only confirmTxt is given this time, and the positive button finishes the activity.
        game.send("android.dobackpress", "type" to "ShowModal", "confirmTxt" to "Yes")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        game.idle()
        assertTrue(game.activity.isFinishing)

        val other = Game()
        // Exit finishes the activity at once, with no dialog.
        other.send("android.dobackpress", "type" to "Exit")
        assertTrue(other.activity.isFinishing)
    }

    @Test
    fun firstInstallIsTrueOnce() {
        val game = Game()
        // Only the first call answers true; because app data is fresh for this test, that first
        // call is this one.
        assertEquals(true, game.call("android.firstInstall").single().get("result"))
        assertEquals(false, game.call("android.firstInstall").single().get("result"))
    }

    @Test
    fun deviceCalls() {
        val game = Game()
        val tm = game.activity.getSystemService(TelephonyManager::class.java)
        // The country comes from the network country ISO, upper-cased, so fr becomes FR.
        shadowOf(tm).setNetworkCountryIso("fr")
        assertEquals("FR", game.call("android.getcountry").single().get("result"))

        game.call("android.openurl", "url" to "https://example.com/page")
        val view = shadowOf(game.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.com/page", view.dataString)

        // sharelink wraps an intent that carries the URL as EXTRA_TEXT inside a chooser.
        game.call("android.sharelink", "url" to "https://example.com/share")
        val chooser = shadowOf(game.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("https://example.com/share", send.getStringExtra(Intent.EXTRA_TEXT))

        // Regaining focus sets the system bars to reappear only transiently after a swipe.
        game.activity.onWindowFocusChanged(true)
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
            game.activity.window.decorView.windowInsetsController!!.systemBarsBehavior)
    }

    @Test
    fun handleDeathRestartsWithTheCrashReason() {
        val game = Game()
        // handledeath finishes the activity and starts MainActivity again with an intent that is
        // relaunched below.
        game.send("android.handledeath")
        assertTrue(game.activity.isFinishing)
        val restart = shadowOf(game.activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)

        // The relaunched game logs WebGL context lost. between 29 and 31 seconds after it starts.
        // Logs are cleared first so only that window counts.
        Game(restart)
        ShadowLog.clear()
        idleFor(29_000)
        assertTrue(ShadowLog.getLogsForTag(BaseActivity.TAG).none { it.msg == "WebGL context lost." })
        idleFor(2_000)
        assertTrue(ShadowLog.getLogsForTag(BaseActivity.TAG).any { it.msg == "WebGL context lost." })
    }

    @Test
    fun consentFrameAndEvents() {
        val game = Game()
        val frame = game.activity.findViewById<android.view.ViewGroup>(R.id.frame)
        // The view id given to the consent container inside the frame.
        val consentFrameId = 1021312321
        // consentChanged later carries the tcData of the tcloaded event.
        val listener = game.send("events.listenforevent", "event" to "consentChanged")

        // consent.show builds the consent page but adds nothing to the frame until the page
        // reports cmpuishown.
        game.call("consent.show")
        assertNull(frame.findViewById(consentFrameId))

        // Game.consent posts as the consent page's parent.postMessage does, then idles.
        game.consent("""{"cmd":"tc-event","success":true,"tcData":{"eventStatus":"cmpuishown"}}""")
        assertEquals(View.VISIBLE, frame.findViewById<View>(consentFrameId).visibility)
        // a failing resource of the page leaves the consent shown
        val page = frame.findViewById<android.view.ViewGroup>(consentFrameId).getChildAt(0) as android.webkit.WebView
        // A 404 on a resource that is not the main frame goes to onReceivedHttpError.
        shadowOf(page).webViewClient.onReceivedHttpError(page, request("https://publisher.example/logo.png", false),
            android.webkit.WebResourceResponse("image/png", null, 404, "Not Found", null, null))
        assertNotNull(frame.findViewById(consentFrameId))

        val tcData = """{"eventStatus":"tcloaded","gdprApplies":true}"""
        // tcloaded removes the frame and sends tcData to the listener as a JSON string. Both sides
        // are re-serialized through JSONObject so spacing does not affect the comparison.
        game.consent("""{"cmd":"tc-event","success":true,"tcData":$tcData}""")
        assertNull(frame.findViewById(consentFrameId))
        assertEquals(JSONObject(tcData).toString(), JSONObject(game.replies(listener).single().getString("result")).toString())

        game.call("consent.show")
        // A second show adds the frame at once, without waiting for cmpuishown.
        assertNotNull(frame.findViewById(consentFrameId))
        // A tc-event with neither success nor tcData also removes the frame.
        game.consent("""{"cmd":"tc-event"}""")
        assertNull(frame.findViewById(consentFrameId))
    }
}
