package com.cylara.composables

/**
 * What the docked audio player shows: show and channel names, cast and podcast flags, teaser image.
 */
data class DockedAudioPlayerMetadata(
    val showName: String?,
    val channelName: String?,
    val isStreamCastable: Boolean,
    val isPodcast: Boolean,
    val teaserUrl: String?
)
