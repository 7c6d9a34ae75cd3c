/*
 * Decodes a preferences reply whose JSON "data" array becomes preferenceData; each entry ties a
 * category and platform to string key-value settings.
 */
package com.dalvolia.bedrock.v4.client.profile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetPreferencesResponse(
    @SerialName("data")
    val preferenceData: List<PreferenceData>,
    val success: Boolean,
) {
    @Serializable
    data class PreferenceData(
        val category: String,
        val platform: String,
        val values: Map<String, String>,
    )
}
