/*
 * Schedules, cancels and asks permission for the page's local notifications.
 * scheduleLocalNotification sets a wall-clock alarm whose broadcast goes to
 * LocalNotificationReceiver. It also adds the code to a string set in the "local_notifications"
 * preferences. cancel and the receiver both remove the code from that set through forget. The
 * scheduling intent and the cancelling intent are built by the one helper alarmIntent, keyed by
 * the code's hashCode, so both sides address the same alarm.
 */
package com.evdero.baseutils

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.evdero.shared.JSCall

/**
 * Local notifications for the page: permission request, scheduling through AlarmManager (delivered to
 * LocalNotificationReceiver) and cancelling. Scheduled codes are kept in SharedPreferences so that
 * cancelAll can find them.
 */
object AndroidNotifications {
    private const val PREFS = "local_notifications"
    private const val CODES = "codes"
    private var permissionRequests = 0

    @JvmStatic
    fun requestPermissions(c: JSCall, activity: AppCompatActivity) {
        // Below Android 13 there is no runtime notification permission, and a granted permission
        // needs no dialog. In both cases the answer is whether notifications are currently
        // enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
        ) {
            // a fresh key per request, so that overlapping requests each get their answer
            val key = "androidnotifications.permission." + permissionRequests++
            var launcher: ActivityResultLauncher<String>? = null
            // A registry registration with an explicit key can be made at any point in the
            // activity's life, but it stays until unregistered. The callback therefore unregisters
            // it after answering.
            launcher = activity.activityResultRegistry.register(key, ActivityResultContracts.RequestPermission()) { granted ->
                c.done("result", granted)
                // launcher is assigned before launch runs, so it is non-null by the time any
                // result arrives.
                launcher?.unregister()
            }
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            c.done("result", NotificationManagerCompat.from(activity).areNotificationsEnabled())
        }
    }

    @JvmStatic
    fun scheduleLocalNotification(c: JSCall, activity: AppCompatActivity) {
        // An absent code becomes "", so every scheduling without a code shares one alarm slot.
        val code = c.getString("code", "")
        val title = c.getString("title", "")
        val text = c.getString("text", "")
        // delay is in seconds; 0 fires as soon as possible.
        val delay = c.getInt("delay", 0)

        val pendingIntent = alarmIntent(activity, code) {
            putExtra("code", code)
            putExtra("title", title)
            putExtra("text", text)
        }
        val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP wakes the device at a wall-clock time. For example, delay 90 gives now +
        // 90000 ms.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000L, pendingIntent)

        // The set returned by getStringSet must not be modified in place, so it is copied before
        // the code is added.
        val codes = HashSet(prefs(activity).getStringSet(CODES, emptySet())!!)
        codes.add(code)
        prefs(activity).edit().putStringSet(CODES, codes).apply()
        c.done("result", true)
    }

    @JvmStatic
    fun cancelLocalNotification(c: JSCall, activity: AppCompatActivity) {
        cancel(activity, c.getString("code", ""))
        c.done("result", true)
    }

    @JvmStatic
    fun cancelAllLocalNotifications(activity: AppCompatActivity) {
        // The set is snapshotted into a list because each cancel rewrites the stored set while the
        // loop runs.
        for (code in prefs(activity).getStringSet(CODES, emptySet())!!.toList()) {
            cancel(activity, code)
        }
    }

    private fun cancel(context: Context, code: String) {
        // Extras take no part in intent matching, so an intent without extras and with the same
        // request code finds the scheduled alarm.
        val pendingIntent = alarmIntent(context, code) {}
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
        // Cancelling the PendingIntent itself as well as the alarm means a later getBroadcast for
        // this code creates a fresh one.
        pendingIntent.cancel()
        forget(context, code)
    }

    /** Drops a code from the remembered set (also called by the receiver once it has posted). */
    @JvmStatic
    fun forget(context: Context, code: String) {
        val codes = HashSet(prefs(context).getStringSet(CODES, emptySet())!!)
        codes.remove(code)
        prefs(context).edit().putStringSet(CODES, codes).apply()
    }

    // The alarm's broadcast for a code; cancelling matches it by the same request code and flags.
    private fun alarmIntent(context: Context, code: String, extras: Intent.() -> Unit): PendingIntent {
        val intent = Intent(context, LocalNotificationReceiver::class.java).apply(extras)
        // With FLAG_UPDATE_CURRENT, scheduling an existing code again replaces its title and text
        // and resets its time.
        return PendingIntent.getBroadcast(context, code.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
