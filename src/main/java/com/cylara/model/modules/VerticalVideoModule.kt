package com.cylara.model.modules

import com.cylara.model.structures.Video

/**
 * A row of vertical (short-form) videos with an optional eyebrow, headline and link.
 */
class VerticalVideoModule : BrandedModule() {
    var videos: List<Video?>? = null
    var eyebrow: String? = null
    var headline: String? = null
    var url: String? = null
    var showContentHeadline: Boolean? = null
}
