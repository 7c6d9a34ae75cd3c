/*
 * Builds a notification-settings-changed analytics event that records the quiet time start and end
 * strings, either of which may be null.
 */
package com.cylara.analytics

import com.mparticle.MParticle

class QuietTimeChangedEvent(startTime: String?, endTime: String?) : Event(MParticleEventName.NOTIFICATION_SETTINGS_CHANGED, MParticle.EventType.Other) {
    init {
        info[MParticleKey.QUIET_TIME_START.value] = startTime
        info[MParticleKey.QUIET_TIME_END.value] = endTime
    }
}
