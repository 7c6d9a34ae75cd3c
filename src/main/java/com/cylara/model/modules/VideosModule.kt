package com.cylara.model.modules

import com.cylara.model.structures.Video

/**
 * A module holding a list of videos (a playlist shelf).
 */
open class VideosModule : Module() {
    var videos: List<Video?>? = null
        private set
}
