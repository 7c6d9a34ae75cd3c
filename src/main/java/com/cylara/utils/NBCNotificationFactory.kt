/*
 * Builds Airship push notifications on the "news_notifications" channel, titled with the push
 * title or the app name, showing the alert as big text. createNotification returns at once without
 * a large icon. On API 23 and up, it also starts a Glide load of any "big_picture" URL in the
 * style payload. When the bitmap arrives, LargeIconTarget calls getActiveNotification to find the
 * posted notification by id and re-posts it with the icon. The channel is created lazily, at most
 * once per factory instance, on Android O and later.
 */
package com.cylara.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.push.createNotificationChannel
import com.urbanairship.json.JsonValue
import com.urbanairship.push.PushMessage
import com.urbanairship.push.notifications.ActionsNotificationExtender
import com.urbanairship.push.notifications.NotificationFactory

class NBCNotificationFactory(context: Context) : NotificationFactory(context) {
    /**
     * Stays null below Android O; it is set on the first createNotification call at O or above.
     */
    private var notificationChannel: NotificationChannel? = null
    private var appName: String
    private val handler = Handler(Looper.getMainLooper())

    init {
        appName = context.getString(R.string.app_name)
    }

    override fun createNotification(pushMessage: PushMessage, notificationId: Int): Notification {
        if (notificationChannel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = createNotificationChannel(context, NotificationManager.IMPORTANCE_DEFAULT, "news_notifications", "News")
        }
        // This channel id must match the one given to createNotificationChannel above, or the
        // notification is not shown on Android O and later.
        val builder = NotificationCompat.Builder(context, "news_notifications")
        // A null push title falls back to the app name read in init.
        builder.setContentTitle(pushMessage.title ?: appName)
        builder.setContentText(pushMessage.alert)
        builder.setAutoCancel(true)
        builder.setSmallIcon(R.drawable.notification_icon)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(pushMessage.alert)
        builder.setStyle(bigTextStyle)
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)

        /*urban airship notification actions*/
        val extender = ActionsNotificationExtender(context, pushMessage, notificationId)
        builder.extend(extender)
        // The icon update relies on NotificationManager.getActiveNotifications, which exists only
        // from API 23, so older devices never get a large icon.
        if (Build.VERSION.SDK_INT >= 23) {
            // Runs before build returns; only the Glide request is deferred, so the icon lands
            // after the notification is posted.
            loadLargeIcon(pushMessage, notificationId)
        }
        return builder.build()
    }

    /**
     * Loads the large icon bitmap if an url is specified in the "big_picture" key in the style.
     *
     *
     * The style string is set in the PushMessage object and accessed with
     * PushMessage.getStylePayload(). The big picture should be a valid URL which can be opened.
     *
     * @param pushMessage the pushMessage.
     * @param notificationId the notification ID.
     */
    private fun loadLargeIcon(pushMessage: PushMessage, notificationId: Int) {

        try {
            // Any parse failure here is caught below, and the notification is still shown, without
            // the icon.
            val style = JsonValue.parseString(pushMessage.stylePayload).optMap()
            val bigPictureValue = style.opt("big_picture")
            // getString("") yields the empty default for a non-string value, so a big_picture that
            // is not a non-empty string is skipped.
            if (bigPictureValue != null
                    && !TextUtils.isEmpty(bigPictureValue.getString(""))
            ) {
                val notificationWidth =
                        context.resources.getDimensionPixelSize(R.dimen.notif_pic_width)
                val notificationHeight =
                        context.resources.getDimensionPixelSize(R.dimen.notif_pic_height)
                // The Glide request is posted to the main looper because Glide requires into() to
                // be called on the main thread.
                handler.post {
                    Glide.with(context)
                            .load(bigPictureValue.getString(""))
                            .asBitmap()
                            .override(notificationWidth, notificationHeight)
                            .into(LargeIconTarget(this, notificationId))
                }
            }
        } catch (e: Exception) {
            // Failures are reported as nonfatal, and createNotification still returns normally.
            AppModule.crashManager.reportNonfatal(e,"error loading media payload")
        }

    }

    fun getActiveNotification(notificationId: Int): Notification? {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                ?: return null
        // Can return null or an empty array; both give a null result.
        val activeNotifications = manager.getActiveNotifications()
        if (activeNotifications == null || activeNotifications.size == 0) {
            return null
        }
        var notification: StatusBarNotification? = null
        // Scans from the end of the array, so if several entries share the id, the last one is
        // returned.
        for (activeNotification in activeNotifications.reversed()) {
            if (activeNotification.getId() == notificationId) {
                notification = activeNotification
                break
            }
        }
        return notification?.notification
    }
}
