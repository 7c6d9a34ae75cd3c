/*
 * Serializable group of streams under an optional header, where entries may be null.
 */
package com.cylara.composables.listentab.ui.models

import kotlinx.serialization.Serializable

@Serializable
data class LiveSection(
   val header: String? = null,
    val streams: List<Stream?> = emptyList(),
)
