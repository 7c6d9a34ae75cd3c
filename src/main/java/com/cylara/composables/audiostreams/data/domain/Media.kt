/*
 * Deserializes a payload whose Items list falls back to empty, not null, when absent.
 */
package com.cylara.composables.audiostreams.data.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Media(
    @SerialName("Items") val items: List<MediaItem> = listOf()
)
