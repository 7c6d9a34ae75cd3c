/*
 * API response holding an optional provider logo, live sections, podcasts and tracking data.
 */
package com.cylara.composables.audiostreams.ui.models

import com.cylara.model.structures.Analytics
import com.cylara.model.structures.ApiResponse
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode to null or empty lists; list entries may
 * themselves be null.
 */
@Serializable
data class ListenResponse(
    var providerLogo: String? = null,
    var liveSections: List<LiveSection?> = emptyList(),
    var podcasts: List<Podcast?> = emptyList(),
    val tracking: Analytics? = null
): ApiResponse()
