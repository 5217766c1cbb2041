/*
 * Drives the game's notification bridge messages through a Game helper under Robolectric and
 * checks them against shadowed Android services. The permission test answers system permission
 * requests itself through answer. The other tests read pending alarms through alarms and codes,
 * fire one, inspect the posted notification and follow its tap back into MainActivity.
 */
package com.evdero.golddigger

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val ask = "androidnotifications.requestnotificationpermission"
    private val schedule = "androidnotifications.schedulelocalnotification"

    private fun alarms(game: Game) = shadowOf(game.activity.getSystemService(AlarmManager::class.java))

    /**
     * Maps each pending alarm to the "code" extra saved in its PendingIntent, so a test sees which
     * notification codes are scheduled.
     */
    @Suppress("DEPRECATION")
    private fun codes(game: Game) =
        alarms(game).scheduledAlarms.map { shadowOf(it.operation).savedIntent.getStringExtra("code") }

    /**
     * Plays the system's reply to a permission request: an activity result under the
     * requestPermissions key, with the request's code and names and a single result value. The
     * idle afterwards lets the app's callback and replies run before the caller asserts.
     */
    private fun answer(game: Game, req: ShadowActivity.PermissionsRequest, result: Int) {
        shadowOf(game.activity).internalCallDispatchActivityResult("@android:requestPermissions:", req.requestCode,
            Activity.RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", req.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))
        game.idle()
    }

    @Test
    fun permissionIsAskedAndEachRequestAnswered() {
        val game = Game()
        // The request made at launch is answered as denied first, so the ask below must open a new
        // request.
        val launch = shadowOf(game.activity).lastRequestedPermission
        answer(game, launch, PERMISSION_DENIED)
        val first = game.send(ask)
        val req = shadowOf(game.activity).lastRequestedPermission
        assertNotSame(launch, req)
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), req.requestedPermissions)
        assertTrue(game.replies(first).isEmpty())
        // the system cancels a request made while one is up
        assertEquals(false, game.call(ask).single().get("result"))

        // The shadow grant comes first so that a later permission check agrees with the granted
        // answer.
        shadowOf(game.activity.application).grantPermissions(POST_NOTIFICATIONS)
        answer(game, req, PERMISSION_GRANTED)
        assertEquals(true, game.replies(first).single().get("result"))

        // Once granted, an ask replies true at once and starts no new request, so the last request
        // stays the same object.
        val last = shadowOf(game.activity).lastRequestedPermission
        assertEquals(true, game.call(ask).single().get("result"))
        assertSame(last, shadowOf(game.activity).lastRequestedPermission)
    }

    @Test
    fun scheduledNotificationIsPostedAndOpensTheGame() {
        val game = Game()
        // A fresh code each run; the posted notification's id is this code's hashCode.
        val code = "n" + System.nanoTime()
        val listener = game.send("events.listenforevent", "event" to "localNotification")
        val before = System.currentTimeMillis()
        val reply = game.call(schedule, "code" to code, "title" to "Gold", "text" to "Dig", "delay" to 60)
        assertEquals(true, reply.single().get("result"))
        val alarm = alarms(game).scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType())
        // The delay counts seconds: with before at 1000 ms, the trigger must fall between 61000
        // and now plus 60000.
        assertTrue(alarm.triggerAtMs in before + 60_000..System.currentTimeMillis() + 60_000)

        alarms(game).fireAlarm(alarm)
        game.idle()
        val nm = shadowOf(game.activity.getSystemService(NotificationManager::class.java))
        val n = nm.getNotification(code.hashCode())
        assertEquals("Gold", n.extras.getCharSequence("android.title")?.toString())
        assertEquals("Dig", n.extras.getCharSequence("android.text")?.toString())

        // Tapping starts MainActivity carrying the code as ncode; starting a Game with that intent
        // delivers the localNotification event to the listener.
        n.contentIntent.send()
        game.idle()
        val open = shadowOf(game.activity.application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals(code, open.getStringExtra("ncode"))
        Game(open)
        assertEquals(code, game.replies(listener).single().getString("code"))
    }

    @Test
    fun unscheduleOneByCodeAndCancelAll() {
        val game = Game()
        // Scheduling a twice leaves one alarm for it, so three codes remain.
        for (c in listOf("a", "b", "c", "a")) game.call(schedule, "code" to c, "delay" to 5)
        assertEquals(listOf("a", "b", "c"), codes(game).sortedBy { it })

        assertEquals(true, game.call("androidnotifications.unschedulelocalnotification", "code" to "b")
            .single().get("result"))
        assertEquals(listOf("a", "c"), codes(game).sortedBy { it })

        game.send("androidnotifications.cancelalllocalnotifications")
        assertTrue(codes(game).isEmpty())
    }
}
