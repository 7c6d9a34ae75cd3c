/*
 * Deserializes one child entry, mapping its GuideId key to a nullable guideId.
 */
package com.cylara.composables.audiostreams.data.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Child(
    @SerialName("GuideId") val guideId: String?
)
