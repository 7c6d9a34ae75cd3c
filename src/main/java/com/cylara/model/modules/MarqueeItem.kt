package com.cylara.model.modules

import com.cylara.model.structures.Video

/**
 * One line of the marquee: a deep link, a video to play, or a url to open.
 */
class MarqueeItem(
    val id: String? = null,
    val headline: String? = null,
    val url: String? = null,
    val deeplink: String? = null,
    val video: Video? = null,
    val autoplay: Boolean? = null
)
