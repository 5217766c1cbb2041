/*
 * Receives the alarm broadcast from AndroidNotifications and posts the notification. It builds the
 * notification from the intent's title and text extras, makes a tap reopen the app, and then
 * forgets the code so cancelAll no longer targets it.
 */
package com.evdero.baseutils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat

/** Posts a local notification scheduled by AndroidNotifications when its alarm goes off. */
class LocalNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing code is treated as "", matching how AndroidNotifications stores an absent one.
        val code = intent.getStringExtra("code") ?: ""
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not duplicate it, so this runs on every
            // delivery.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT))
        }

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(intent.getStringExtra("title"))
            .setContentText(intent.getStringExtra("text"))
            .setAutoCancel(true)
        // There may be no launch intent. In that case the notification is posted without a tap
        // action.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (launch != null) {
            launch.putExtra("ncode", code)
            // The request code comes from the code's hash, so each notification code has its own
            // tap intent. The code is carried as "ncode" so the opened app can tell which
            // notification was tapped.
            builder.setContentIntent(PendingIntent.getActivity(context, code.hashCode(), launch,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
        }
        // The notification id is the same hash, so a second delivery with the same code replaces
        // the earlier notification.
        manager.notify(code.hashCode(), builder.build())
        AndroidNotifications.forget(context, code)
    }

    companion object {
        const val CHANNEL_ID = "local_notifications"
    }
}
