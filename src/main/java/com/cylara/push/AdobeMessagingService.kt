package com.cylara.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.image.AIMSDataModel
import com.cylara.injection.AppModule

/**
 * This service receives push messages sent through Adobe.
 * Firebase will route notifications to this class.
 */
class AdobeMessagingService : FirebaseMessagingService() {

    /**
     * Created once per service instance on Android 8 and later and reused for every message.
     */
    private var notificationChannel: NotificationChannel? = null
    private var channelId = "news_notifications"
    private val handler = Handler(Looper.getMainLooper())

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // A missing deep link leads to an intent that opens MainActivity instead.
        val deepLink = data["adb_deeplink"]
        sendNotification(deepLink, message, data)
    }

    private fun sendNotification(deepLink: String?, message: RemoteMessage, data: Map<String, String>) {
        //keep hashcode and pass it into notification builder as a unique key. If two or more notifications
        //are posted not using a hashcode, they will stack and subsequent notifications will overwrite the first
        val key = message.messageId?.hashCode()
        val notification = message.notification

        // Notification channels exist only from Android 8; older versions post without one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Creates a notification channel only if we are using android version 8 or higher.
            if (notificationChannel == null) {
                notificationChannel = createNotificationChannel(AppModule.context, NotificationManager.IMPORTANCE_DEFAULT, channelId, "News")
            }
        }
        //check if we have the URL, if we do, build the notification with the url
        val intent = if (deepLink != null) {
            Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
        } else {
            //if we do not have the deep link, build a regular notification and pass in a MainActivity intent.
            Intent(this, MainActivity::class.java)
        }

        // NEW_TASK is needed because the intent is started from a service, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The request code is the message key so each message gets its own pending intent;
        // FLAG_ONE_SHOT lets it fire only once.
        val pendingIntent = PendingIntent.getActivity(this, key ?: 0, intent, PendingIntent.FLAG_ONE_SHOT)

        //grab the notification manager that we will be sending the notification through
        val notificationManager = AppModule.context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

        //check for an image and attempt to download the image (from Glide) to place in the notification
        message.data["attachment-url"]?.let {

            // The image is requested at the notification's pixel size so the server returns a crop
            // that fits.
            val width = AppModule.context.resources.getDimensionPixelSize(R.dimen.notif_pic_width)
            val height = AppModule.context.resources.getDimensionPixelSize(R.dimen.notif_pic_height)
            //use the AIMS data model to build the urlString so the correct cropped image can be returned from the server
            val urlString = AIMSDataModel(it).buildUrl(width, height, AIMSDataModel.AIMSMode.SMART_T_CROP)
            //show the image if it was returned from the server otherwise display the notification without an image
            handler.post {
                Glide.with(AppModule.context)
                        .asBitmap()
                        .load(urlString)
                        .into(object : CustomTarget<Bitmap>(){
                            // A failed image still posts the notification, just without the large
                            // icon.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                val builtNotification = buildNotification(notification, data, pendingIntent)
                                notificationManager?.notify(key ?: 0, builtNotification)
                            }

                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                val builtNotification = buildNotification(notification, data, pendingIntent, resource)
                                notificationManager?.notify(key ?: 0, builtNotification)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {}
                        })
            }
        } ?: run {
            // No attachment url means the notification is posted right away without an image.
            notificationManager?.notify(key ?: 0, buildNotification(notification, data, pendingIntent))
        }
    }

    internal fun buildNotification(notification: RemoteMessage.Notification?, data: Map<String, String>, pendingIntent: PendingIntent, bitmap: Bitmap? = null) : Notification {
        //get alert message from notification first, then from the data map if that is null.
        val messageBody = notification?.body ?: data["message"]
        return NotificationCompat.Builder(this, channelId).apply {
            // A null bitmap leaves the large icon unset.
            setLargeIcon(bitmap)
            setContentTitle(notification?.title)
            setAutoCancel(true)
            setSmallIcon(R.drawable.notification_icon)
            setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            val notificationBuilder = NotificationCompat.BigTextStyle()
            notificationBuilder.bigText(messageBody)
            setStyle(notificationBuilder)
            setContentIntent(pendingIntent)
        }.build()
    }
}
