package com.cylara.push

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.cylara.analytics.ErrorType
import com.cylara.analytics.GenericError
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.ActivityStarter
import com.cylara.utils.AppVals
import com.urbanairship.AirshipReceiver
import com.urbanairship.push.PushMessage

/**
 * Receives all UAAirship task and event intents.
 */
@SuppressLint("LogConditional")
class PushReceiver : AirshipReceiver() {

    //  ///////////////////////////////////////////////////////////////////////////////////////////
    // PushReceiver Overrides
    //  ///////////////////////////////////////////////////////////////////////////////////////////

    override fun onChannelUpdated(context: Context, channelId: String) {
        Log.i(NEWS_PUSH, "Channel registration updated. Channel Id:" + channelId + ".")
    }

    override fun onChannelCreated(context: Context, channelId: String) {
        Log.i(NEWS_PUSH, "Channel created. Channel Id:" + channelId + ".")
    }

    override fun onChannelRegistrationFailed(context: Context) {
        NBCLog.i(NEWS_PUSH, "Channel registration failed.")
        AppModule.eventTracker.trackErrorEvent(GenericError(ErrorType.PUSH_REGISTRATION_ERROR, "Channel registration failed."))
    }

    /**
     * @{inheritDoc}
     * Called when a notification is received while the app is in the foreground or is running in the background thread.
     *
     * @param context The application context.
     * @param message The [PushMessage].
     * @param notificationPosted Indicates whether the push was posted to the notification center and whether
     * user notifications were enabled at the time. This will return false for any notifications that do not have
     * a Push.alert, and for Data Messages.
     */
    override fun onPushReceived(context: Context, message: PushMessage, notificationPosted: Boolean) {
        // The app counts as foregrounded when at least one activity is running.
        val isForegrounded = AppModule.application.runningActivities >= 1
        val pushReceived = "Received push notification. Alert: " + message.alert + ". Posted in Foreground: " + isForegrounded
        NBCLog.i(NEWS_PUSH, pushReceived)
        //track the received push, flagging whether the app was in the background
        AppModule.eventTracker.trackNotificationReceived(message, !isForegrounded)
    }

    /**
     * @{inheritDoc}
     *
     * Called when a notification is opened; starts the main activity with the link from the push bundle.
     *
     * @param context The application context.
     * @param notificationInfo The info of the opened notification.
     *
     * @return `true` as the notification was handled.
     */

    override fun onNotificationOpened(context: Context, notificationInfo: NotificationInfo): Boolean {
        val message = notificationInfo.message

        val url: String?
        val fallback: String?
        var external: Boolean = false

        //grab the link or the deep-link url from the push bundle. If the deep-link
        //is present, set the fallback to the standard web link and pass the deep-link through the UAAirship
        if (!message.pushBundle.getString("link").isNullOrEmpty()) {
            url = message.pushBundle.getString("link")
            fallback = message.pushBundle.getString("url")
        } else {
            url = message.pushBundle.getString("url")
            fallback = null
            // Only the "url" path reads "external"; a missing or non-"true" value gives false.
            external = message.pushBundle.getString("external")?.toBoolean() ?: false
        }

        val bundle = Bundle()

        NBCLog.i(NEWS_PUSH, "User clicked single item notification: " + url + " " + fallback)
        bundle.putString("id", url)
        bundle.putString("fallback", fallback)
        bundle.putBoolean("external", external)
        // Marks the launch as coming from inside the app so MainActivity can tell it from an
        // outside intent.
        bundle.putBoolean("internal_intent", true)
        ActivityStarter.startMainActivity(context.applicationContext, bundle)

        AppModule.eventTracker.trackNotificationOpened(message)

        //let Push know we handled it
        return true
    }

    /**
     * Called by the [AirshipReceiver]
     * when a notification action button is opened.
     *
     * @param context The application context.
     * @param notificationInfo The info of the opened notification.
     * @param actionButtonInfo The info of the clicked action button.
     * @return `true` if the button was handled, `false` otherwise.
     */

    override fun onNotificationOpened(context: Context, notificationInfo: NotificationInfo, actionButtonInfo: ActionButtonInfo): Boolean {
        val buttonId = actionButtonInfo.buttonId
        val message = notificationInfo.message

        NBCLog.i(NEWS_PUSH,
                 "User clicked notification button. Button ID: " + buttonId + " Alert: " + message.alert)

        // Button ids are compared against the configured mapping, so unmapped buttons fall through
        // to false.
        val buttonIds = AppVals.getDefaultUAMappings()

        val url = message.pushBundle.getString("url")
        //track the opened notification with the button ID
        AppModule.eventTracker.trackNotificationOpened(message, buttonId)

        when {
            // TextUtils.equals treats two nulls as equal, so a null button id matches a missing
            // mapping entry.
            TextUtils.equals(buttonId, buttonIds["buttonId.settings"]) -> {
                showSettingsScreen(context)
                return true
            }
            TextUtils.equals(buttonId, buttonIds["buttonId.share"])    -> {
                // The share text is the alert followed by the url; a missing url appends the text
                // "null".
                ActivityStarter.showSystemShareDialog(context, message.alert, message.alert + " " + url, null, null)
                return true
            }
            else                                                       -> return false
        }
    }

    //  ///////////////////////////////////////////////////////////////////////////////////////////
    // PushReceiver Implementation
    //  ///////////////////////////////////////////////////////////////////////////////////////////

    private fun showSettingsScreen(context: Context) {
        //create a bundle to add the data to
        val bundle = Bundle(1)
        //place a value in the bundle to indicate that settings is to be displayed
        bundle.putBoolean("openToSettings", true)
        //start the MainActivity with the settings screen
        ActivityStarter.startMainActivity(context, bundle)
    }

    //  ///////////////////////////////////////////////////////////////////////////////////////////
    // PushReceiver Types
    //  ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Static strings.
     */
    companion object {
        private const val NEWS_PUSH = "NEWS_PUSH"
    }
}
