package com.cylara.push

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.cylara.application.NBCApplication
import com.cylara.config.FlavorValues
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.ActivityStarter
import com.urbanairship.channel.AirshipChannelListener
import com.urbanairship.push.NotificationActionButtonInfo
import com.urbanairship.push.NotificationInfo
import com.urbanairship.push.NotificationListener
import com.urbanairship.push.PushListener
import com.urbanairship.push.PushMessage
import com.urbanairship.push.PushTokenListener
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AirshipListener() :
    NotificationListener,
    PushListener,
    AirshipChannelListener,
    PushTokenListener,
    KoinComponent {

    private val nbcApplication by inject<NBCApplication>()

    override fun onNotificationOpened(notificationInfo: NotificationInfo): Boolean {
        var id: String?
        var link: String?
        var external = false

        // A non-empty "link" key takes priority. It becomes the item id and "url" becomes the
        // fallback. Otherwise "url" is the id and no fallback is sent.
        if (!notificationInfo.message.pushBundle.getString("link").isNullOrEmpty()) {
            id = notificationInfo.message.pushBundle.getString("link")
            link = notificationInfo.message.pushBundle.getString("url")
        } else {
            id = notificationInfo.message.pushBundle.getString("url")
            val externalProp = notificationInfo.message.pushBundle.getString("external")
            // A missing "external" value counts as false. Any text other than "true" (case
            // ignored) also counts as false.
            external = externalProp?.toBoolean() ?: false
            link = null
        }

        val bundle = Bundle()
        // This log line can print "null" for id or link when the payload lacks those keys.
        NBCLog.i("NEWS_PUSH", "User clicked single item notification: $id $link")
        bundle.putString("id", id)
        bundle.putString("fallback", link)
        bundle.putBoolean("external", external)
        bundle.putBoolean("internal_intent", true)
        bundle.putBoolean("push_notification_open", true)
        // The application context is used here because this listener holds no activity.
        // ActivityStarter is responsible for any new-task flags that context needs.
        ActivityStarter.startMainActivity(nbcApplication.applicationContext, bundle)
        // Tracking runs after the launch request, so a tracking failure cannot block navigation.
        AppModule.eventTracker.trackNotificationOpened(notificationInfo.message)

        // Return true if the notification intent was processed, returning false will launch the launcher activity.
        return true
    }

    /**
     * Only the settings and share button IDs from the flavor mappings are handled here. Any other
     * button returns false.
     */
    override fun onNotificationForegroundAction(
        notificationInfo: NotificationInfo,
        actionButtonInfo: NotificationActionButtonInfo
    ): Boolean {
        val buttonId = actionButtonInfo.buttonId
        val notification = notificationInfo.message
        NBCLog.i("NEWS_PUSH", "User clicked notification button. Button ID: $buttonId Alert: ${notification.alert}")

        val defaultUAMappings = FlavorValues.defaultUAMappings
        // A missing "url" yields the text "null", and that text then appears in the shared message.
        val link = "${notificationInfo.message.pushBundle.getString("url")}"

        // Every foreground button tap is tracked, even when the button is not recognised.
        AppModule.eventTracker.trackNotificationOpened(notificationInfo.message, buttonId)

        // Button IDs are compared with the same mapping keys NBCAutopilot used to register the
        // buttons. Keeping both in sync is what makes these branches match.
        if (buttonId == defaultUAMappings["buttonId.settings"]) {
            this.showSettingsScreen(nbcApplication)
            return true
        }

        if (buttonId == defaultUAMappings["buttonId.share"]) {
            ActivityStarter.showSystemShareDialog(
                nbcApplication,
                notification.alert, "${notification.alert} $link",
                null, null
            )
            return true
        }

        return false
    }

    /**
     * When the settings action button is clicked, launch Settings screen
     */
    private fun showSettingsScreen(context: Context) {
        // The main activity reads the settings flag only from an internal intent, so all three
        // entries go in before the start copies the bundle.
        val bundle = Bundle(3).apply {
            putBoolean("openToSettings", true)
            putBoolean("internal_intent", true)
            putBoolean("push_notification_open", true)
        }
        ActivityStarter.startMainActivity(context, bundle)
    }

    /**
     * Called when a push message is received and posted on the device.
     *
     * @param message      The push message.
     * @param notificationPosted `true` if the notification was posted to the status bar, otherwise `false`.
     */
    override fun onPushReceived(message: PushMessage, notificationPosted: Boolean) {
        // The app counts as foreground when at least one activity is running. The received event
        // is tracked as background otherwise.
        val isApplicationInForeground = AppModule.application.runningActivities >= 1
        NBCLog.i("NEWS_PUSH", "Received push notification. Alert: ${message.alert}. Posted in Foreground: $isApplicationInForeground")
        AppModule.eventTracker.trackNotificationReceived(message, !isApplicationInForeground)
    }

    /**
     * Called when a channel is created.
     *
     * @param channelId The channel ID string.
     */
    override fun onChannelCreated(channelId: String) {
        Log.i("NEWS_PUSH", "Channel created. Channel Id:$channelId.")
    }

    /**
     * Called when a notification is posted.
     *
     * @param notificationInfo The NotificationInfo object.
     */
    override fun onNotificationPosted(notificationInfo: NotificationInfo){
    }

    /**
     * Called when a notification is opened in background without bringing
     * the app to the foreground.
     *
     * @param notificationInfo The NotificationInfo object.
     * @param actionButtonInfo The NotificationActionButtonInfo object.
     */
    override fun onNotificationBackgroundAction(notificationInfo: NotificationInfo, actionButtonInfo: NotificationActionButtonInfo) {
    }

    /**
     * Called when a notification is dismissed.
     *
     * @param notificationInfo The NotificationInfo object.
     */
    override fun onNotificationDismissed(notificationInfo: NotificationInfo) {
    }

    /**
     * Called when a push token is updated.
     *
     * @param token The ID string.
     */
    override fun onPushTokenUpdated(token: String) {
        NBCLog.i("NEWS_PUSH", "Push token updated: $token.")
    }

    companion object
}
