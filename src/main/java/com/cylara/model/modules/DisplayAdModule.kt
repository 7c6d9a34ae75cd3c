package com.cylara.model.modules

/**
 * Place of a display ad in a feed.
 */
class DisplayAdModule : Module() {
    var packageId: Long? = null
}
