/*
 * Wraps the Adobe Mobile SDK: the constructor configures MobileCore, registers extensions, starts
 * async lookups for the push token, advertising id and Experience Cloud id, and builds the fixed
 * context sent with every hit. trackPage and trackAction add shared context, rebuilt on each call,
 * into the caller's map, which is changed in place. An action that arrives while no page name is
 * set is held in queuedActions and replayed, spaced by DEBOUNCE_PERIOD, after the next trackPage.
 * pause and resume forward the activity lifecycle to Adobe's lifecycle metrics.
 */
package com.cylara.analytics

import android.app.Activity
import android.app.Application
import com.adobe.marketing.mobile.Analytics
import com.adobe.marketing.mobile.Assurance
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.Lifecycle
import com.adobe.marketing.mobile.LoggingMode
import com.adobe.marketing.mobile.Media
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.Signal
import com.adobe.marketing.mobile.UserProfile
import com.google.firebase.messaging.FirebaseMessaging
import com.cylara.R
import com.cylara.config.AppValues
import com.cylara.config.BuildTypeValues
import com.cylara.featureflags.ConfigManager
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.DebugHelper
import com.cylara.utils.DeviceInfoUtils
import com.urbanairship.UAirship
import de.greenrobot.event.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Send analytics events to Adobe */
class AdobeAnalyticsComponent(
    application: Application,
    private val util: EventTrackerUtil,
    private val eventBus: EventBus
) {
    /**
     * Filled by trackAction while the page name is empty and emptied by reportQueuedActions from
     * an IO coroutine.
     */
    private val queuedActions = ArrayList<QueuedAction>()

    enum class PlayerName(val value: String) {
        EXOPLAYER("ExoPlayer"),
        COREVIDEOPLAYER("cvsdk")
    }

    /**
     * Milliseconds to wait between replayed queued actions.
     */
    private val DEBOUNCE_PERIOD = 500L

    private val persistentContextData: Map<AdobeContextData, String>
    /**
     * Null until the Experience Cloud id callback fires, so hits built earlier put null under
     * OMNITURE_ID.
     */
    private var marketingCloudId: String? = null

    init {
        MobileCore.setApplication(application)
        if (AppModule.isDebugMode) {
            MobileCore.setLogLevel(LoggingMode.WARNING)
        }
        MobileCore.configureWithAppID(BuildTypeValues.adobeAppId)
        val extensions = listOf(
            Identity.EXTENSION, Signal.EXTENSION, Lifecycle.EXTENSION,
            UserProfile.EXTENSION, Assurance.EXTENSION, Analytics.EXTENSION, Media.EXTENSION
        )
        // Registration finishes asynchronously; the callback only logs.
        MobileCore.registerExtensions(extensions) {
            NBCLog.v("Analytics", "Adobe analytics extensions registered successfully")
        }

        // The token is delivered asynchronously
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            MobileCore.setPushIdentifier(token)
        }
        MobileCore.setSmallIconResourceID(R.drawable.notification_icon)

        // Runs off the main thread because the Play lookup blocks; this always asks Play services,
        // whatever the device type.
        CoroutineScope(Dispatchers.IO).launch {
            MobileCore.setAdvertisingIdentifier(AppModule.adIdHelper.getPlayDeviceAdvertisingId())
        }

        Identity.getExperienceCloudId { id ->
            marketingCloudId = id
            NBCLog.e("Analytics", "Retrieved Adobe id $marketingCloudId")
            AnalyticsGlobalData.setValue(
                AnalyticsGlobalDataKey.ADOBE_MARKETING_CLOUD_ID,
                marketingCloudId
            )
        }

        // Values fixed for the life of the process; LANGUAGE falls back to "en_US" when the
        // configuration has no locale.
        persistentContextData = mapOf(
            AdobeContextData.APP to AppValues.analyticsAppName,
            AdobeContextData.APP_VERSION to "${DeviceInfoUtils.versionName}.${DeviceInfoUtils.versionCode}",
            AdobeContextData.PLATFORM to "Android",
            AdobeContextData.NETWORK to AppValues.analyticsNetwork,
            AdobeContextData.LANGUAGE to (application.resources.configuration.locale?.toString()
                ?: "en_US"),
        )

        NBCLog.i("Analytics", "Adobe init")
        updatePlayerName(PlayerName.EXOPLAYER)
    }

    /**
     * Rebuilt on every hit so time, location, flags and auth reflect the moment of tracking; at
     * 14:37 Eastern, MINUTE is "14:37" and HOUR "14:00". The TVE_ keys repeat the same values
     * under other names.
     */
    private fun getCommonContextData(): HashMap<String, String> {
        return util.convertContextDataMapping(
            mutableMapOf<AdobeContextData, String?>().apply {
                putAll(persistentContextData)
                put(AdobeContextData.MINUTE, util.getCurrentEasternTime("HH:mm"))
                put(AdobeContextData.HOUR, util.getCurrentEasternTime("HH") + ":00")
                put(AdobeContextData.DAY, util.getCurrentEasternTime("EEEE"))
                put(AdobeContextData.DATE, util.getCurrentEasternTime("MM/dd/yyyy"))
                put(AdobeContextData.OMNITURE_ID, marketingCloudId)
                put(
                    AdobeContextData.LOCATION_STATUS,
                    util.getLocationStatus(AppModule.localNewsManager?.zipCodeSource)
                )
                put(AdobeContextData.LOCAL_SOURCE, util.localSource)
                put(AdobeContextData.FEATURE_FLAG, ConfigManager.getActiveBooleanFlags())
                put(AdobeContextData.IDENTITY_AUTH, util.authenticationState)
                put(AdobeContextData.TVE_APP, AppValues.analyticsAppName + " NOW")
                put(AdobeContextData.TVE_PLATFORM, "Mobile App")
                put(AdobeContextData.TVE_NETWORK, AppValues.analyticsNetwork)
                put(AdobeContextData.TVE_MINUTE, util.getCurrentEasternTime("HH:mm"))
                put(AdobeContextData.TVE_HOUR, util.getCurrentEasternTime("HH") + ":00")
                put(AdobeContextData.TVE_DAY, util.getCurrentEasternTime("EEEE"))
                put(AdobeContextData.TVE_DATE, util.getCurrentEasternTime("MM/dd/yyyy"))
                // Notification status and channel id are added only once UAirship has taken off;
                // otherwise those keys are absent.
                if (UAirship.isFlying()) {
                    put(
                        AdobeContextData.NOTIFICATION_STATUS,

                        UAirship.shared().pushManager.userNotificationsEnabled.toEnabledString()
                    )
                    put(AdobeContextData.CHANNEL_ID, UAirship.shared().getChannel().id)
                }
            })
    }

    private fun Boolean.toEnabledString(): String {
        return if (this) "enabled" else "disabled"
    }

    /** Queue the action tracking for later if the page name is empty */
    fun trackAction(action: AnalyticsAction, contextData: HashMap<String, String>, vararg args: Any?) {
        // A queued action keeps the caller's map and args; page and common context are merged when
        // it is replayed, so they reflect replay time.
        if (util.currentPageName.isEmpty()) {
            NBCLog.i("Analytics", "Pagename is still empty, queuing action to be reported later: $action")
            synchronized(queuedActions) { queuedActions.add(QueuedAction(action, contextData, *args)) }
            return
        }

        // Page context goes in first and common context last, so on a shared key common values
        // win, and both overwrite the caller's entries.
        @Suppress("UNCHECKED_CAST")
        contextData.putAll(util.currentPageContextData as Map<String, String>)
        contextData.putAll(getCommonContextData())

        // args fill format specifiers in action.value, e.g. "Click %s" with "Play" gives "Click
        // Play"; with no args the value is used as is, so a literal % is not parsed.
        val actionName = if (args.isNotEmpty()) {
            String.format(action.value, *args)
        } else {
            action.value
        }

        // SDK failures are logged rather than rethrown, so tracking never interrupts the caller.
        try {
            MobileCore.trackAction(actionName, contextData)
            eventBus.post(DebugHelper.MessageEvent("Adobe trackAction - $actionName"))
            NBCLog.i("Analytics", "Adobe trackAction $actionName -> $contextData")
        } catch (e: Exception) {
            NBCLog.i("Analytics", "Adobe failed trackAction $actionName", e)
        }
    }

    /** Immediately track the state and attempt to report queued actions in a cascading manner */
    fun trackPage(currPage: String, contextData: HashMap<String, String?>) {
        contextData.putAll(getCommonContextData())

        // Wrapped so that a failed state call still falls through to replaying queued actions.
        try {
            MobileCore.trackState(currPage, contextData)
            eventBus.post(DebugHelper.MessageEvent("Adobe trackPage - $currPage"))
            NBCLog.i("Analytics", "Adobe trackPage $currPage")
        } catch (e: Exception) {
            NBCLog.i("Analytics", "Adobe failed trackPage $currPage", e)
        }

        // report queued actions
        reportQueuedActions()
    }

    fun pause() {
        MobileCore.lifecyclePause()
        eventBus.post(DebugHelper.MessageEvent("Adobe pause"))
        NBCLog.i("Analytics", "Adobe pause")
    }

    fun resume(activity: Activity) {
        // The application is set again on every resume before lifecycle collection restarts.
        MobileCore.setApplication(activity.application)
        // Null passes no additional lifecycle context data.
        MobileCore.lifecycleStart(null)
        eventBus.post(DebugHelper.MessageEvent("Adobe resume ${activity.javaClass.simpleName}"))
        NBCLog.i("Analytics", "Adobe resume")
    }

    /**
     * Changes the Media player name through a runtime configuration update; the constructor starts
     * with EXOPLAYER.
     */
    fun updatePlayerName(playerName: PlayerName) {
        MobileCore.updateConfiguration(
            mutableMapOf(
                "media.playerName" to playerName.value,
            )
        )
    }

    /**
     * The queue is copied and cleared before replay so an action that trackAction queues again,
     * when the page name is still empty, lands in the emptied list rather than the one being
     * iterated. Each replay then waits DEBOUNCE_PERIOD: three queued actions are sent at 0, 500
     * and 1000 ms. Replayed trackAction calls run on an IO thread.
     */
    private fun reportQueuedActions() {
        CoroutineScope(Dispatchers.IO).launch {
            val queuedActionsCopy = synchronized(queuedActions) {
                queuedActions.toList().also { queuedActions.clear() }
            }
            queuedActionsCopy.forEach { queuedAction ->
                NBCLog.i("Analytics", "Queued action: ${queuedAction.action}")
                trackAction(queuedAction.action, queuedAction.contextData, *queuedAction.args)
                delay(DEBOUNCE_PERIOD)
            }
        }
    }

    /**
     * Keeps the arguments of a deferred trackAction call; args are held as an array and spread
     * back out on replay.
     */
    private class QueuedAction(
        val action: AnalyticsAction,
        val contextData: HashMap<String, String>,
        vararg val args: Any?
    )
}
