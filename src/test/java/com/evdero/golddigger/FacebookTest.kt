/*
 * Checks the facebook.* and facebookevents.* bridge methods and launch payloads through the Game
 * harness. Login, graph, sharing, interstitials and app events all answer within the process. A
 * login yields a token and a user id, which the token queries, graph calls and logout then share
 * as state. A launch payload reaches onPayload listeners only after a delay, and reaches them
 * again when the activity resumes with a new one.
 */
package com.evdero.golddigger

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FacebookTest {
    /**
     * All three queries answer from the current login; the third reports userId but no token.
     */
    private val tokenCalls = listOf("facebook.tokenavailable", "facebook.getauthtoken", "facebook.getFbAccountUserIdForAppId")

    @Test
    fun signInAnswersFromTheTokenUntilLogout() {
        val game = Game()
        val login = game.call("facebook.login", "permissions" to "public_profile, email").single()
        assertEquals(true, login.get("result"))
        // The requested permissions public_profile, email come back as email,public_profile, with
        // no space and in this order.
        assertEquals("email,public_profile", login.get("granted"))
        val token = login.getString("token")
        val user = login.getString("userId")
        for (m in tokenCalls) {
            val r = game.call(m).single()
            assertEquals(true, r.get("result"))
            assertEquals(user, r.get("userId"))
            if (m != tokenCalls[2]) assertEquals(token, r.get("token"))
        }
        assertEquals("email,public_profile", game.call("facebook.getauthtoken").single().get("permissions"))

        // Logout clears the login, so every token query then answers false with neither token nor
        // userId.
        game.call("facebook.logout")
        for (m in tokenCalls) {
            val r = game.call(m).single()
            assertEquals(false, r.get("result"))
            assertFalse(r.has("token") || r.has("userId"))
        }
        // A login with no permissions grants public_profile alone.
        assertEquals("public_profile", game.call("facebook.login").single().get("granted"))
    }

    @Test
    fun cancelledLoginAnswersFalseAndKeepsNoToken() {
        val game = Game()
        // Posted without idling so the login waits for its activity result; the id 500 lies above
        // the ids the harness hands out in this test.
        game.post("""json1:{"_method":"facebook.login","_callback":500}""", idle = false)
        // The cancelled result arrives under request code 0xface, and the pending login answers it
        // with result false.
        shadowOf(game.activity).callOnActivityResult(0xface, Activity.RESULT_CANCELED, null)
        game.idle()
        val r = game.replies(500).single()
        assertEquals(false, r.get("result"))
        assertEquals("Login cancelled", r.get("message"))
        // A cancelled login leaves no token behind.
        assertEquals(false, game.call("facebook.getauthtoken").single().get("result"))
    }

    @Test
    fun graphAnswersTheOwnNodeAndErrors() {
        val game = Game()
        // Before any login, graphapi fails with code 2500.
        assertEquals(2500, game.call("facebook.graphapi").single().get("code"))
        val user = game.call("facebook.login").single().getString("userId")
        // Path me answers with the logged-in user's node, whose id is the login's userId.
        val me = game.call("facebook.graphapi", "path" to "me").single().getJSONObject("response")
        assertEquals(user, me.get("id"))
        assertEquals("Local User", me.get("name"))
        // A leading slash with the user id reaches the same node, and a fields parameter of id
        // trims the response to that field alone.
        val byId = game.call("facebook.graphapi", "path" to "/$user", "params" to JSONObject().put("fields", "id"))
        assertEquals("{\"id\":\"$user\"}", byId.single().getJSONObject("response").toString())

        // An unknown node fails with code 803 and a message that names the path.
        val bad = game.call("facebook.graphapi", "path" to "nobody").single()
        assertEquals(false, bad.get("result"))
        assertEquals(803, bad.get("code"))
        assertTrue(bad.getString("message").contains("nobody"))
        // A method of post is refused with code 100.
        assertEquals(100, game.call("facebook.graphapi", "method" to "post").single().get("code"))
    }

    @Test
    fun shareLinkAndAppAvailable() {
        val game = Game()
        val url = "https://example.com/share"
        val share = game.call("facebook.sharelink", "url" to url).single()
        assertEquals(true, share.get("result"))
        // postId is 0_ followed by the URL's hashCode read as unsigned, so a hash of -1 would
        // appear as 4294967295.
        assertEquals("0_" + Integer.toUnsignedString(url.hashCode()), share.get("postId"))
        // Without a url, sharelink answers false.
        assertEquals(false, game.call("facebook.sharelink").single().get("result"))

        assertEquals(false, game.call("facebook.facebookAppAvailable").single().get("result"))
        // facebookAppAvailable checks whether a package with this name is installed.
        shadowOf(game.activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.facebook.katana" })
        assertEquals(true, game.call("facebook.facebookAppAvailable").single().get("result"))
    }

    @Test
    fun interstitialLoadsShowsAndReleases() {
        val game = Game()
        val init = game.call("facebook.interstitialinit", "placementid" to "P1").single()
        assertEquals(true, init.get("result"))
        assertEquals("P1", init.get("placementId"))
        // Show answers with a dismissed event, after which the ad is used up, so a second show
        // answers false.
        assertEquals("dismissed", game.call("facebook.interstitialshow").single().get("event"))
        assertEquals(false, game.call("facebook.interstitialshow").single().get("result"))

        game.call("facebook.interstitialinit", "placementid" to "P2")
        // Release answers true only while an ad is held, so a second release answers false.
        assertEquals(true, game.call("facebook.interstitialrelease").single().get("result"))
        assertEquals(false, game.call("facebook.interstitialshow").single().get("result"))
        assertEquals(false, game.call("facebook.interstitialrelease").single().get("result"))

        // An empty placement id fails with code 2001 and loads nothing.
        val empty = game.call("facebook.interstitialinit", "placementid" to "").single()
        assertEquals(false, empty.get("result"))
        assertEquals(2001, empty.get("code"))
        assertEquals(false, game.call("facebook.interstitialshow").single().get("result"))
    }

    @Test
    fun appEventIsLoggedWithItsParameters() {
        val game = Game()
        // Cleared so the single AppEvents line below is the one this call writes.
        ShadowLog.clear()
        val params = JSONObject().put("level", 3).put("score", 1.5).put("mode", "hard")
        val r = game.call("facebookevents.log", "eventname" to "level_up", "params" to params).single()
        assertEquals(true, r.get("result"))
        val msg = ShadowLog.getLogsForTag("AppEvents").single().msg
        // The line reads event, then the name, then the parameters as JSON, then app= and more;
        // group 1 recovers the parameter object.
        val logged = JSONObject(Regex("event level_up (\\{.*}) app=000000000000000 .*").matchEntire(msg)!!.groupValues[1])
        assertEquals(3, logged.get("level"))
        // Numbers keep their types: 3 comes back as an Int and 1.5 as a Double.
        assertEquals(1.5, logged.get("score"))
        assertEquals("hard", logged.get("mode"))

        // Without eventname the call fails and writes no further log line.
        assertEquals(false, game.call("facebookevents.log", "params" to params).single().get("result"))
        assertEquals(1, ShadowLog.getLogsForTag("AppEvents").size)
    }

    @Test
    fun payloadFiresOnPayloadAfterTheResize() {
        val intent = Intent(Intent.ACTION_MAIN).putExtra("payload", """{"gift":"gold","n":5}""")
        val game = Game(intent)
        val id = game.send("events.listenforevent", "event" to "onPayload")
        // Nothing is sent before the delayed step runs.
        assertTrue(game.replies(id).isEmpty())
        // After 300 ms the payload's fields arrive as the top-level fields of the reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val p = game.replies(id).single()
        assertEquals("gold", p.get("gift"))
        assertEquals(5, p.get("n"))
        // Resuming with the same intent does not send the payload again.
        game.controller.pause().resume()
        game.idle()
        assertEquals(1, game.replies(id).size)

        // A new intent with a payload is sent on the next resume.
        game.activity.intent = Intent().putExtra("payload", """{"k":1}""")
        game.controller.pause().resume()
        game.idle()
        assertEquals(1, game.replies(id).last().get("k"))
        assertEquals(2, game.replies(id).size)
    }
}
