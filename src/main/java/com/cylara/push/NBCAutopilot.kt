/*
 * Sets up the Airship SDK at takeoff and keeps Airship channel attributes and tags in step with
 * the user's sign-in and subscription state. Airship calls createAirshipConfigOptions for
 * credentials and then onAirshipReady. onAirshipReady registers one AirshipListener for
 * notification, push, token and channel callbacks, adds the notification button group, installs a
 * Koin-supplied notification provider, posts a sticky TakeOffEvent and adds a first-run tag. The
 * companion functions write attributes and tags through the shared Airship channel. Each one
 * returns without doing anything unless Airship is flying, so calls made before takeoff are
 * dropped rather than queued.
 */
package com.cylara.push

import android.content.Context
import android.os.Handler
import com.cylara.R
import com.cylara.analytics.ErrorType
import com.cylara.analytics.GenericError
import com.cylara.config.FlavorValues
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.NBCLog
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.Autopilot
import com.urbanairship.UAirship
import com.urbanairship.push.PushManager
import com.urbanairship.push.notifications.NotificationActionButton
import com.urbanairship.push.notifications.NotificationActionButtonGroup
import com.urbanairship.push.notifications.NotificationProvider
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

open class NBCAutopilot : Autopilot(), UAirship.OnReadyCallback, KoinComponent {

    /**
     * Each mapping value is cast with as String?, so a missing key gives null, while a value of
     * another type throws ClassCastException. Debug builds switch Airship to the development key
     * and secret.
     */
    override fun createAirshipConfigOptions(context: Context): AirshipConfigOptions {
        val defaultUAMappings = FlavorValues.defaultUAMappings

        return AirshipConfigOptions.Builder()
            .setUrlAllowList(arrayOf("*"))
            .setProductionAppKey(defaultUAMappings["kUrbanAirshipKey"] as String?)
            .setProductionAppSecret(defaultUAMappings["kUrbanAirshipSecret"] as String?)
            .setDevelopmentAppKey(defaultUAMappings["kUrbanAirshipKeyDev"] as String?)
            .setDevelopmentAppSecret(defaultUAMappings["kUrbanAirshipSecretDev"] as String?)
            .setInProduction(!AppModule.isDebugMode)
            .build()
    }

    override fun onAirshipReady(airship: UAirship) {
        val application = AppModule.application
        val pushManager = airship.pushManager
        val defaultUAMappings = FlavorValues.defaultUAMappings

        val resources = application.resources

        // With null resources, none of the listeners, buttons, provider, event or tag below are
        // set up.
        if (resources != null) {
            // A single instance fills all four listener roles, so its handlers share its injected
            // application.
            val airshipListener = AirshipListener()
            pushManager.setNotificationListener(airshipListener)
            pushManager.addPushListener(airshipListener)
            pushManager.addPushTokenListener(airshipListener)
            airship.channel.addChannelListener(airshipListener)

            // Setup actions
            val typeId = (defaultUAMappings["com.urbanairship.interactive_type"] as String?) ?: ""
            // A missing mapping becomes an empty ID, which makes setupActionButtons log a warning
            // and skip the button group.
            val settingsButtonId = (defaultUAMappings["buttonId.settings"] as String?) ?: ""
            val shareButtonId = (defaultUAMappings["buttonId.share"] as String?) ?: ""
            setupActionButtons(pushManager, typeId, settingsButtonId, shareButtonId)

            // Use the notification provider supplied by Koin.
            try {
                // If Koin has no NotificationProvider definition, get throws. The assignment is
                // then skipped, and the pushManager's provider stays as it was.
                pushManager.notificationProvider = get<NotificationProvider>()
            } catch (ex: Exception) {
                crashManager.reportNonfatal(ex, "NBCAutoPilot:onAirshipReady")
                AppModule.eventTracker.trackErrorEvent(
                    GenericError(
                        ErrorType.PUSH_REGISTRATION_ERROR,
                        "NBCAutoPilot:onAirshipReady"
                    )
                )
            }

            // Posting to the main looper runs the sticky event and registration tracking on the
            // main thread after onAirshipReady returns. Because the event is sticky, a subscriber
            // that registers later still receives it.
            Handler(application.mainLooper).post {
                AppModule.eventBus.postSticky(TakeOffEvent())
                AppModule.eventTracker.trackAirshipRegistration(pushManager)
            }

            NBCLog.i("NEWS_PUSH", "Channel ID: ${airship.channel.id}")

            // A null tag becomes empty, and an empty tag is never added.
            var firstRunSubscriptionTag = defaultUAMappings["firstRunSubscriptionTag"] as String?
            if (firstRunSubscriptionTag == null) {
                firstRunSubscriptionTag = ""
            }

            // Checking the current tags first means the tag is added only once.
            if (firstRunSubscriptionTag.isNotEmpty() && !UAirship.shared().channel.tags.contains(firstRunSubscriptionTag)) {
                // Subscribe to the first-run tag
                NBCLog.i("NEWS_PUSH", "Subscribing to: $firstRunSubscriptionTag")
                airship.channel.editTags().addTag(firstRunSubscriptionTag).apply()
            }
        }
    }

    /**
     * All three IDs must be non-empty. If any is empty, no group is registered for typeId.
     */
    private fun setupActionButtons(pushManager: PushManager, typeId: String, settingsButtonId: String, shareButtonId: String) {
        if (typeId.isEmpty() || settingsButtonId.isEmpty() || shareButtonId.isEmpty()) {
            NBCLog.w("NEWS_PUSH", "Action buttons not set up! Need non-empty IDs")
            return
        }

        // Built from the settings ID, so AirshipListener matches taps on it to its settings
        // branch.
        val shareButton = NotificationActionButton.Builder(settingsButtonId)
            .setLabel(R.string.action_settings)
            .setIcon(R.drawable.btn_settings)
            .setPerformsInForeground(true)
            .build()

        val browseButton = NotificationActionButton.Builder(shareButtonId)
            .setLabel(R.string.share)
            .setIcon(R.drawable.btn_share)
            .setPerformsInForeground(true)
            .build()
        // The button with the share ID is added first, then the one with the settings ID.
        val classicTypeGroup = NotificationActionButtonGroup.Builder()
            .addNotificationActionButton(browseButton)
            .addNotificationActionButton(shareButton)
            .build()
        pushManager.addNotificationActionButtonGroup(typeId, classicTypeGroup)
    }

    override fun allowEarlyTakeOff(context: Context): Boolean {
        return false
    }

    companion object {
        private val airshipDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
        private val subscriptionExpirationInputFormatter = DateTimeFormatter.ofPattern("MM-dd-yyyy")

        /**
         * Example: isLoggedIn true and isSubscribed false gives "signedInNonSubscriber". Whenever
         * isLoggedIn is false, the result is "notSignedIn" whatever isSubscribed holds.
         */
        fun updateSignInStatusAttribute(isLoggedIn: Boolean, isSubscribed: Boolean) {
            val signInStatus = when {
                !isLoggedIn -> "notSignedIn"
                isSubscribed -> "signedInSubscriber"
                else -> "signedInNonSubscriber"
            }

            if (UAirship.isFlying()) {
                // Update tags and attribute
                UAirship.shared().channel.editAttributes()
                    .setAttribute("signin_status", signInStatus)
                    .setAttribute("is_subscribed", isSubscribed.toString())
                    .apply()

                // Removing the chosen status from the three leaves the other two. After removal
                // and addition, the channel therefore carries exactly one of the three status
                // tags.
                val tagsToRemove = setOf(
                    "notSignedIn",
                    "signedInNonSubscriber",
                    "signedInSubscriber"
                ) - setOf(signInStatus)

                UAirship.shared().channel.editTags()
                    .removeTags(tagsToRemove)
                    .addTag(signInStatus)
                    .apply()

                // Sync updated registration status to downstream attributes
                updateFreeRegisteredUser(isLoggedIn, isSubscribed)
            }
        }

        fun updateFreeRegisteredUser(isLoggedIn: Boolean, isSubscribed: Boolean) {
            if (!UAirship.isFlying()) return
            // Encoded as the string "1" only for a logged-in non-subscriber. Signed-out users and
            // subscribers get "0".
            val freeRegisteredUser = if (isLoggedIn && !isSubscribed) 1 else 0
            UAirship.shared().channel.editAttributes()
                .setAttribute("free_registered_user", freeRegisteredUser.toString())
                .apply()
        }

        fun updateFreeRegisteredUserAbandon(isAbandoned: Boolean) {
            if (!UAirship.isFlying()) return
            UAirship.shared().channel.editAttributes()
                .setAttribute("free_registered_user_abandon", (if (isAbandoned) 1 else 0).toString())
                .apply()
        }

        fun setFreeRegisteredUserStartNow() {
            setDateAttributeNow("free_registered_user_start")
        }

        fun setNwsSubscriptionStartNow() {
            setDateAttributeNow("nws_subscription_start")
        }

        fun setNwsSubscribeAbandonNow() {
            setDateAttributeNow("nws_subscribe_abandon")
        }

        /**
         * LocalDate.parse throws DateTimeParseException for input not in MM-dd-yyyy form, such as
         * "2018-01-24". The flying check comes first, so bad input passes unnoticed while Airship
         * is down.
         */
        fun setNwsSubscriptionExpiration(date: String) {
            if (!UAirship.isFlying()) return

            // Input:  01-24-2018
            // Output: 2018-01-24T00:00:00Z
            val dateString = LocalDate.parse(date, subscriptionExpirationInputFormatter)
                .atStartOfDay()
                .atOffset(ZoneOffset.UTC)
                .format(airshipDateTimeFormatter)

            UAirship.shared().channel.editAttributes()
                .setAttribute("nws_subscription_expiration", dateString)
                .apply()
        }

        fun setAutoRenewal(autoRenew: Boolean) {
            if (!UAirship.isFlying()) return
            // Unlike the other flag attributes, this one is sent as an Int (1 or 0) rather than as
            // a string.
            UAirship.shared().channel.editAttributes()
                .setAttribute("nws_auto_renewal", if (autoRenew) 1 else 0)
                .apply()
        }

        /**
         * The current UTC time, truncated to whole seconds by the pattern. For example, 14:05:09.7
         * UTC on 24 Jan 2018 is written as 2018-01-24T14:05:09Z.
         */
        private fun setDateAttributeNow(attribute: String) {
            if (!UAirship.isFlying()) return
            val dateString = OffsetDateTime.now(ZoneOffset.UTC)
                .format(airshipDateTimeFormatter)
            UAirship.shared().channel.editAttributes()
                .setAttribute(attribute, dateString)
                .apply()
        }
    }

    /**
     * Resolved lazily. It is first used when installing the notification provider fails in
     * onAirshipReady.
     */
    private val crashManager by inject<CrashManager>()

    /**
     * Carries no data. Subscribers use its arrival, sticky on the event bus, as the signal that
     * Airship setup has run.
     */
    class TakeOffEvent
}
