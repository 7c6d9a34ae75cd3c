/*
 * Serializable play URL and guide ID, each null when missing from the JSON.
 */
package com.cylara.composables.audiostreams.data.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Play(
    @SerialName("PlayUrl")
    val url: String? = null,
    @SerialName("GuideId")
    val guideId: String? = null
)
