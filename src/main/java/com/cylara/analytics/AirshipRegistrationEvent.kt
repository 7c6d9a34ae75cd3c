/*
 * Builds the push-registration analytics event by filling the inherited info map in init with the
 * notification state, the Airship channel id and the push token, each stored as a string.
 */
package com.cylara.analytics

import androidx.core.app.NotificationManagerCompat
import com.mparticle.MParticle
import com.cylara.injection.AppModule
import com.urbanairship.UAirship
import com.urbanairship.push.PushManager

class AirshipRegistrationEvent(pushManager: PushManager) : Event(MParticleEventName.PUSH_REGISTERED, MParticle.EventType.Other) {

    init {
        // This is the system-level notification permission, kept separate from the in-app flag
        // read from the passed pushManager below.
        info[MParticleKey.SYSTEM_NOTIFICATIONS_ENABLED.value] = NotificationManagerCompat.from(AppModule.context).areNotificationsEnabled().toString()
        info[MParticleKey.CHANNEL.value] = UAirship.shared().channel.id
        info[MParticleKey.TOKEN.value] = UAirship.shared().pushManager.pushToken
        info[MParticleKey.NOTIFICATIONS_ENABLED.value] = pushManager.userNotificationsEnabled.toString()
    }
}
