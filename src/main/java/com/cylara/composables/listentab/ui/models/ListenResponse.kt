/*
 * Serializable listen tab payload: provider logo, live sections, podcasts and tracking, each
 * defaulting to null or an empty list when absent.
 */
package com.cylara.composables.listentab.ui.models

import com.cylara.model.structures.Analytics
import com.cylara.model.structures.ApiResponse
import kotlinx.serialization.Serializable

@Serializable
data class ListenResponse(
    var providerLogo: String? = null,
    var liveSections: List<LiveSection?> = emptyList(),
    var podcasts: List<Podcast?> = emptyList(),
    val tracking: Analytics? = null
) : ApiResponse()
