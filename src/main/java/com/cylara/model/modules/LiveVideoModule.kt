package com.cylara.model.modules

import com.cylara.model.structures.LiveVideo

/**
 * An embedded live stream tile.
 */
class LiveVideoModule : Module() {
    var item: LiveVideo? = null
}
