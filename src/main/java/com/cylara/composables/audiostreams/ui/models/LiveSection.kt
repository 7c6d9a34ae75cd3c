/*
 * Serializable group of possibly null streams under an optional header; absent keys take the
 * defaults.
 */
package com.cylara.composables.audiostreams.ui.models

import com.cylara.composables.listentab.ui.models.Stream

import kotlinx.serialization.Serializable

@Serializable
data class LiveSection(
    val header: String? = null,
    val streams: List<Stream?> = emptyList()
)
