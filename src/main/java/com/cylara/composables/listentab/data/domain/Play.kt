/*
 * Decodes optional "PlayUrl" and "GuideId" fields; each is null when absent from the JSON.
 */
package com.cylara.composables.listentab.data.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Play (
	@SerialName("PlayUrl") val url: String? = null,
	@SerialName("GuideId") val guideId: String? = null
)
