package com.cylara.model.modules

import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.ImageURL

/**
 * A titled list of items; its id is the front that the header and the "more" button open.
 */
class SectionModule : BrandedModule() {
    var subHeader: String? = null
    var tease: String? = null
    var imageURL: ImageURL? = null
    var showMore: Boolean? = null
    var moreButtonText: String? = null
    var items: List<ContentItem?>? = null
}
