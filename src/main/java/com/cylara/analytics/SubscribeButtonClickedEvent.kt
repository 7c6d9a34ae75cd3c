/*
 * Logs a Subscribe Button Click event carrying the page location in its info map.
 */
package com.cylara.analytics

import com.mparticle.MParticle

class SubscribeButtonClickedEvent(pageLocation: String): Event(
    name = MParticleEventName.SUBSCRIBE_BUTTON_CLICK,
    type = MParticle.EventType.Other) {
    init{
        info[MParticleKey.LOCATION.value] = pageLocation
    }

}
