package com.cylara.model.modules

import com.cylara.composables.audiostreams.ui.models.Podcast

/**
 * A list of podcast shows.
 */
class PodcastModule : Module() {
    var podcasts: List<Podcast?>? = null
}
