/*
 * Runs the push library's three provider steps in order. The first step picks the arguments,
 * fixing every message to one channel id. The second builds the notification from those arguments,
 * and the third is a hook after creation that does nothing here. The channel is created on every
 * build, before the builder uses it, so it is in place even for the very first notification.
 */
package com.cylara.utils

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.cylara.R
import com.cylara.push.createNotificationChannel
import com.urbanairship.push.PushMessage
import com.urbanairship.push.notifications.ActionsNotificationExtender
import com.urbanairship.push.notifications.NotificationArguments
import com.urbanairship.push.notifications.NotificationProvider
import com.urbanairship.push.notifications.NotificationResult

/**
 * Builds push notifications on the news channel as NBCNotificationFactory does: the message's
 * title, or the app name without one, the alert as expandable text, and the message's action buttons.
 */
class NBCNotificationProvider : NotificationProvider {

    /**
     * Every message goes to CHANNEL_ID, whatever it asks for, so the builder below can take the
     * channel id straight from the arguments.
     */
    override fun onCreateNotificationArguments(context: Context, message: PushMessage): NotificationArguments =
        NotificationArguments.newBuilder(message).setNotificationChannelId(CHANNEL_ID).build()

    override fun onCreateNotification(context: Context, arguments: NotificationArguments): NotificationResult {
        createNotificationChannel(context, NotificationManager.IMPORTANCE_DEFAULT, CHANNEL_ID, "News")
        val message = arguments.message
        // The alert is set twice: as content text for the collapsed one-line view, and as
        // BigTextStyle text for the full alert when expanded.
        val notification = NotificationCompat.Builder(context, arguments.notificationChannelId)
            .setContentTitle(message.title ?: context.getString(R.string.app_name))
            .setContentText(message.alert)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.notification_icon)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message.alert))
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            // the action buttons of the group that the message names
            .extend(ActionsNotificationExtender(context, message, arguments.notificationId))
            .build()
        return NotificationResult.notification(notification)
    }

    /**
     * Nothing more is needed once the library has the built notification.
     */
    override fun onNotificationCreated(context: Context, notification: Notification, arguments: NotificationArguments) {}

    private companion object {
        const val CHANNEL_ID = "news_notifications"
    }
}
