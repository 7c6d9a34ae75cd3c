/*
 * Builds a navigation-type audio event. It starts from the audio item's own mParticle attributes,
 * then adds fixed playback fields and the player name.
 */
package com.cylara.analytics

import com.mparticle.MParticle
import com.cylara.model.structures.NBCAudioInfo

class AudioEvent(name: MParticleEventName, audioInfo: NBCAudioInfo, playerName: String) :
    Event(name, MParticle.EventType.Navigation) {

    init {
        info.apply {
            // These attributes are copied first, so the puts below overwrite any keys with the
            // same name; a null map adds nothing.
            audioInfo.mparticle?.let { putAll(it) }
            put(MParticleKey.VIDEO_INITIATION.value, MParticleVideoInitiation.MANUAL.value)
            // Each call reads the clock separately, so the air date and publish date can differ if
            // a second passes between them.
            put(MParticleKey.VIDEO_AIR_DATE.value, EventTrackerUtil().getCurrentEasternTime("yyyy-MM-dd'T'HH:mm:ssZ"))
            put(MParticleKey.VIDEO_PUBLISH_DATE.value, EventTrackerUtil().getCurrentEasternTime("yyyy-MM-dd'T'HH:mm:ssZ"))
            put(MParticleKey.VIDEO_ASSET_STATUS.value, "Unrestricted")
            put(MParticleKey.VIDEO_SCREEN_MODE.value, MediaScreen.NORMAL.value)
            put(MParticleKey.VIDEO_PLAYER_NAME.value, playerName)
        }
    }
}
