package com.cylara.model.modules

import com.cylara.model.structures.FastChannelItem

/**
 * A row of free ad-supported channels.
 */
class FastChannelsModule : Module() {
    var items: List<FastChannelItem?>? = null
    var showBlinkingDot: Boolean? = null
}
