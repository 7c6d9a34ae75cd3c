package com.cylara.model.modules

import com.cylara.model.structures.ContentItem

/**
 * A section of the discover page.
 */
open class DiscoverModule : Module() {
    var items: List<ContentItem?>? = null
        private set
}
