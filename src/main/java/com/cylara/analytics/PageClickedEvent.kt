/*
 * Logs a Page Clicked navigation event, storing the click type in its info.
 */
package com.cylara.analytics

import com.mparticle.MParticle

class PageClickedEvent(clickType: String): Event(
    name = MParticleEventName.PAGE_CLICKED,
    type = MParticle.EventType.Navigation) {
    init{
        info[MParticleKey.CLICK_TYPE.value] = clickType
    }
}
