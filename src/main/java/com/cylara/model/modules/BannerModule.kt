package com.cylara.model.modules

import com.cylara.model.structures.ContentItem

/**
 * A text banner (e.g. breaking news) with an optional item it opens.
 */
class BannerModule : Module() {
    var subHeader: String? = null
    var label: String? = null
    var breaking: Boolean? = null
    var item: ContentItem? = null
}
