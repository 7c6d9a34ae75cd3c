package com.cylara.analytics

import com.mparticle.MParticle

/**
 * helper class for logging navigation click events
 */
class NavClickEvent(info: HashMap<String, String?>) : Event(
    name = MParticleEventName.CLICK_TRACKING,
    type = MParticle.EventType.Other,
    info = info
)
