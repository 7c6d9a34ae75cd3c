/*
 * Serializable pair of guide and listen identifiers, read and written under snake_case JSON keys.
 */
package com.cylara.composables.listentab.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReportInfo(
    @SerialName("guide_id")
    val guideId: String,
    @SerialName("listen_id")
    val listenId: Long
)
