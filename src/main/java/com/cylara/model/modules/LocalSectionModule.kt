package com.cylara.model.modules

import com.cylara.model.structures.ContentItem

/**
 * The local news section for a zip code.
 */
open class LocalSectionModule : Module() {
    var items: List<ContentItem?>? = null

    /** The local station's logo for light backgrounds; without it the tile shows a text label. */
    var positiveLogo: Logo? = null

    class Logo {
        var url: String? = null
    }

}
