/*
 * Posts local notifications through the system NotificationManager. createNotificationChannel
 * registers a channel, which notifications need from Android 8 (API 26) on. showNotification
 * builds a notification with getNotification and posts it under an id. Posting again with an id
 * that is still shown replaces that notification instead of adding one.
 */
package net.renveno.android.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import com.renveno.aha.pollen.R

object NotificationsManager {

    fun createNotificationChannel(context: Context, channelId: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is also its user-visible name. Creating a channel with an id that
            // already exists does not add a second channel.
            val channel = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
    }

    fun getNotification(context: Context, channelId: String, title: String, message: String,
                        contentIntent: PendingIntent?, largeIcon: Bitmap?,
                        actionIntent: PendingIntent?, actionText: String?): Notification {
        // With auto-cancel set, the notification is removed once the user taps it. The launcher
        // icon is used as the small status-bar icon.
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent)
        }
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon)
        }
        if (actionIntent != null) {
            // The action button gets icon id 0, so it has no icon, only actionText.
            builder.addAction(0, actionText, actionIntent)
        }
        return builder.build()
    }

    fun showNotification(context: Context, notificationId: Int, channelId: String, title: String, message: String,
                         contentIntent: PendingIntent?, largeIcon: Bitmap?,
                         actionIntent: PendingIntent?, actionText: String?) {
        val notification = getNotification(context, channelId, title, message, contentIntent, largeIcon, actionIntent, actionText)
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(notificationId, notification)
    }
}
