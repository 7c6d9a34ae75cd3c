/*
 * Holds one podcast as a data class with value-based equality.
 */
package com.cylara.composables.podcast

import com.cylara.composables.audiostreams.ui.models.Podcast

data class PodcastHeader(
    val podcast: Podcast,
) {}
