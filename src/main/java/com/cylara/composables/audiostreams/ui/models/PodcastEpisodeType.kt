/*
 * Two kinds of podcast episode: a bonus item or a regular episode.
 */
package com.cylara.composables.audiostreams.ui.models

enum class PodcastEpisodeType {
    PODCAST_BONUS,
    PODCAST_EPISODE
}
