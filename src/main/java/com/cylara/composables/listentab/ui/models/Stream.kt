/*
 * Holds one stream's playback state, program, artwork, station and URL as a serializable value;
 * every property has a default, so missing keys fall back to a non-playing live stream.
 */
package com.cylara.composables.listentab.ui.models

import com.cylara.model.structures.Analytics
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Analytics is marked Contextual, so decoding needs a contextual serializer registered for it in
 * the serializers module.
 */
@Serializable
data class Stream(
    val state: StreamState = StreamState.NOT_PLAYING,
    val program: Program? = null,
    val guideId: String? = null,
    val background: String? = null,
    val logo: String? = null,
    val station: String? = null,
    val streamUrl: String? = null,
    val isCastable: Boolean? = null,
    val tracking: @Contextual Analytics? = null,
    val type: StreamType = StreamType.LIVE,
    val isPodcast: Boolean = false,
    val duration: Long? = null
)
