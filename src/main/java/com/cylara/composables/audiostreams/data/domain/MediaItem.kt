/*
 * Serializable wrapper that reads the JSON "Actions" field into an Action.
 */
package com.cylara.composables.audiostreams.data.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaItem(
    @SerialName("Actions")
    val action: Action
)
