/*
 * Builds the same notification-settings-changed event, recording whether quiet time is on as the
 * text "true" or "false".
 */
package com.cylara.analytics

import com.mparticle.MParticle

class QuietTimeEnabledEvent(enabled: Boolean) : Event(MParticleEventName.NOTIFICATION_SETTINGS_CHANGED, MParticle.EventType.Other) {
    init {
        info[MParticleKey.QUIET_TIME_ENABLED.value] = enabled.toString()
    }
}
