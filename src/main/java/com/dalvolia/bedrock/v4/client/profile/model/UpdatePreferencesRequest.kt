/*
 * Preference-update body; without @SerialName, JSON keys match the property names.
 */
package com.dalvolia.bedrock.v4.client.profile.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdatePreferencesRequest(
    val brand: String,
    val category: String,
    val values: Map<String, String>
)
