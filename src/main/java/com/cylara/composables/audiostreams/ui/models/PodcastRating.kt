/*
 * Content rating for a podcast: explicit, or carrying no rating.
 */
package com.cylara.composables.audiostreams.ui.models

enum class PodcastRating {
    EXPLICIT,
    NOT_RATED
}
