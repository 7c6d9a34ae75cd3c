package com.cylara.model.modules

import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.ImageURL

/**
 * A section of the discover page; its id is the front it opens.
 */
open class DiscoverModule : Module() {
    var items: List<ContentItem?>? = null
    var tease: String? = null
    var imageURL: ImageURL? = null
}
