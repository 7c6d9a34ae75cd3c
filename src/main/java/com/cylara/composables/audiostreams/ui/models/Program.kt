/*
 * Internal serializable program with an optional title and tease, both defaulting to null when
 * absent.
 */
package com.cylara.composables.audiostreams.ui.models

import kotlinx.serialization.Serializable

@Serializable
internal data class Program (
    val title: String? = null,
    val tease: String? = null,
)
