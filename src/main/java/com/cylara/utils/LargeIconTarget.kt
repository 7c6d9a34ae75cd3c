/*
 * Receives the bitmap Glide loads for a push and re-posts the active notification with the same
 * id, with the bitmap as its large icon. Before re-posting, the sound is set to Uri.EMPTY in place
 * of the original sound. If the bitmap is null, or no active notification has that id, nothing is
 * posted.
 */
package com.cylara.utils

import android.graphics.Bitmap
import android.net.Uri
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

/**
 * A simple target to update the active notification with a large icon.
 */
internal class LargeIconTarget(private val factory: NBCNotificationFactory, private val notificationId: Int) : SimpleTarget<Bitmap>() {

    /**
     * The existing Notification object is modified in place and passed back to notify under the
     * same id, which replaces the shown notification.
     */
    override fun onResourceReady(largeIcon: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?){
        largeIcon?.let {
            val activeNotification = factory.getActiveNotification(notificationId)
            activeNotification?.apply {
                activeNotification.largeIcon = largeIcon
                activeNotification.sound = Uri.EMPTY
                NotificationManagerCompat.from(factory.context).notify(notificationId, activeNotification)
            }
        }
    }
}
