package com.evdero.golddigger

import android.app.AlarmManager
import android.app.Dialog
import android.app.NotificationManager
import android.os.Looper
import android.os.SystemClock
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.Instant
import java.util.concurrent.LinkedBlockingQueue
import kotlin.system.exitProcess

/**
 * The app's start: runs MainActivity under Robolectric and plays the Android host's part. Each line
 * of standard input goes to the game page's bridge as the page's script sends it; `consent:<json>`
 * goes to the consent page; `back`, `pause` and `resume` press back and pause or resume the
 * activity. It prints each script the app runs in either page, each activity it starts, each dialog
 * it shows and each notification it posts, until input ends.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private val shown = HashSet<Any>()

    @Test
    fun run() {
        val lines = LinkedBlockingQueue<String>()
        val eof = "\u0000eof"
        Thread {
            generateSequence(::readLine).forEach { lines.put(it) }
            lines.put(eof)
        }.apply { isDaemon = true }.start()

        val game = Game()
        println("started: " + shadowOf(game.webView).lastLoadedUrl)
        val looper = shadowOf(Looper.getMainLooper())
        val alarms = shadowOf(game.activity.getSystemService(AlarmManager::class.java))
        var printed = 0
        // Robolectric fakes System.nanoTime here; Instant reads the real clock.
        var last = Instant.now()
        while (true) {
            val line = lines.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            val now = Instant.now()
            looper.idleFor(Duration.between(last, now))
            last = now
            if (line == eof) break
            try {
                when {
                    line == null -> {}
                    line == "back" -> game.activity.onBackPressed()
                    line == "pause" -> game.controller.pause()
                    line == "resume" -> game.controller.resume()
                    line.startsWith("consent:") -> game.consent(line.substring(8))
                    else -> game.post(line)
                }
            } catch (e: Exception) {
                println("error: $e")
            }
            // The host fires the alarms that fall due.
            alarms.scheduledAlarms.filter { due(it.type, it.triggerAtTime) }.forEach { alarms.fireAlarm(it) }
            looper.idle()
            printed = report(game, printed)
        }
        looper.runToEndOfTasks()
        report(game, printed)
    }

    private fun due(type: Int, at: Long): Boolean =
        if (type == AlarmManager.RTC || type == AlarmManager.RTC_WAKEUP) at <= System.currentTimeMillis()
        else at <= SystemClock.elapsedRealtime()

    private fun report(game: Game, from: Int): Int {
        val scripts = synchronized(RecordingWebView.scripts) { RecordingWebView.scripts.toList() }
        for ((view, script) in scripts.drop(from)) {
            println((if (view === game.webView) "game: " else "consent: ") + script)
        }
        val app = shadowOf(game.activity.application)
        while (true) {
            val intent = app.nextStartedActivity ?: break
            println("activity: $intent ${intent.extras ?: ""}")
        }
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing && shown.add(dialog)) {
            val d = shadowOf(dialog)
            println("dialog: ${d.title ?: ""} ${(dialog as? android.app.AlertDialog)?.let { shadowOf(it).message } ?: ""}")
        }
        val notifications = game.activity.getSystemService(NotificationManager::class.java)
        for (n in shadowOf(notifications).allNotifications) {
            if (shown.add(n)) {
                val extras = n.extras
                println("notification: ${extras.getCharSequence("android.title")} - ${extras.getCharSequence("android.text")}")
            }
        }
        return scripts.size
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore().run(Start::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
