/*
 * Holds back survey events and custom data until the Apptentive SDK is registered, then replays
 * them. While unregistered, engage queues each event with its context and later forwards it
 * directly. registerApptentive registers once, engages queued events in arrival order, then pushes
 * every remembered custom value. trackCustomData keeps the latest value per key in a map, so a
 * value tracked before registration is still sent afterwards. Every SDK call is gated on
 * Config.shared.apptentiveEnabled being exactly true, so null counts as disabled.
 */
package com.cylara.utils

import android.app.Application
import android.content.Context
import com.apptentive.android.sdk.Apptentive
import com.apptentive.android.sdk.ApptentiveConfiguration
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.Config
import com.cylara.utils.ApptentiveCustomDataKey.AMAZON_ID
import com.cylara.utils.ApptentiveCustomDataKey.GAID
import com.cylara.utils.ApptentiveCustomDataKey.PUSH_NOTIFICATION_OPT_IN
import com.urbanairship.UAirship

object ApptentiveHelper {

    private var isRegistered = false
    /**
     * Events engaged before registration, kept in order with the context each was raised from.
     */
    private val queuedEvents = arrayListOf<Pair<Context, String>>()
    /**
     * Latest non-null value per key; replayed on registration, so a repeated key overwrites the
     * earlier value.
     */
    private val customDataMap: HashMap<ApptentiveCustomDataKey, Any> = hashMapOf()

    fun engage(context: Context?, event: ApptentiveEvent) {
        context?.let {
            if (Config.shared.apptentiveEnabled != true) return
            if (!isRegistered) {
                // Only the event string is stored; the enum itself is not kept.
                queuedEvents.add(Pair<Context, String>(context, event.value))
            } else {
                Apptentive.engage(context, event.value)
            }
        }
    }

    fun registerApptentive(application: Application) {
        if (Config.shared.apptentiveEnabled != true) return
        if (isRegistered) return
        Apptentive.register(application,
                ApptentiveConfiguration("YOUR_APPTENTIVE_KEY", "YOUR_APPTENTIVE_SIGNATURE"))
        isRegistered = true
        //Process pending events
        for((context, event) in queuedEvents) {
            Apptentive.engage(context, event)
        }
        // Cleared after replay; since registration happens once, later engage calls bypass the
        // queue.
        queuedEvents.clear()
        //Process custom data
        if (customDataMap.isNotEmpty()) {
            addMappedCustomData()
        }
    }

    /**
     * Records the push opt-in flag only once UAirship is flying; otherwise nothing is tracked.
     */
    fun trackPushNotificationStatus() {
        if (UAirship.isFlying()) {
            trackCustomData(
                    PUSH_NOTIFICATION_OPT_IN, UAirship.shared().pushManager.userNotificationsEnabled)
        }
    }

    fun trackCustomData(key: ApptentiveCustomDataKey, obj: Any?) {
        obj?.let { any ->
            customDataMap[key] = any
            if (Config.shared.apptentiveEnabled != true) return
            if (!isRegistered) return
            addCustomData(key, any)
        }
    }

    private fun addCustomData(key: ApptentiveCustomDataKey, obj: Any) {
        NBCLog.i("Apptentive", "Add custom data - " + key.value + " " + obj)
        // GAID and AMAZON_ID strings go to device data, other strings and all Booleans to person
        // data, and values of any other type are logged but not sent.
        val deviceDataKeys = listOf(GAID, AMAZON_ID)
        if (obj is String) {
            if (deviceDataKeys.contains(key)) {
                Apptentive.addCustomDeviceData(key.value, obj)
            } else {
                Apptentive.addCustomPersonData(key.value, obj)
            }
        } else if (obj is Boolean) {
            Apptentive.addCustomPersonData(key.value, obj)
        }
    }

    private fun addMappedCustomData() {
        for ((key, value) in customDataMap) {
            addCustomData(key, value)
        }
    }

}
