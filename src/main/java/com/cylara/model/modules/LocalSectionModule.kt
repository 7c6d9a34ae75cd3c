package com.cylara.model.modules

import com.cylara.model.structures.ContentItem

/**
 * The local news section for a zip code.
 */
open class LocalSectionModule : Module() {
    var items: List<ContentItem?>? = null

}
