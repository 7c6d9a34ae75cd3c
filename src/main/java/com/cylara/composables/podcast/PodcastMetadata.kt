/*
 * Holds a podcast's metadata as a list of AudioMetadata entries.
 */
package com.cylara.composables.podcast

data class PodcastMetadata(
    val metadata: List<AudioMetadata>
)
