package com.cylara.model.modules

import com.cylara.model.structures.ImageURL
import com.cylara.model.structures.Video

/**
 * A module holding a list of videos (a playlist shelf).
 */
open class VideosModule : BrandedModule() {
    var videos: List<Video?>? = null
    var tease: String? = null
    var imageURL: ImageURL? = null
}
