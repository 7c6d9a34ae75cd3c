/*
 * Decodes a child entry whose "GuideId" value may be JSON null.
 */
package com.cylara.composables.listentab.data.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Child(
    @SerialName("GuideId")
    val guideId: String?
)
