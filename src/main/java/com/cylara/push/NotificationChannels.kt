package com.cylara.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Registers the channel (registering an existing id again only updates its name) and returns it;
 * null below Android O, where channels do not exist, or without a notification service.
 */
fun createNotificationChannel(context: Context, importance: Int, channelId: String, name: String): NotificationChannel? {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return null
    val channel = NotificationChannel(channelId, name, importance)
    manager.createNotificationChannel(channel)
    return channel
}
