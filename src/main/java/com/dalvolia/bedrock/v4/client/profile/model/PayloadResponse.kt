/*
 * Models a profile JSON response for kotlinx.serialization: a success flag plus a nested data
 * object whose snake_case keys map to camelCase properties.
 */
package com.dalvolia.bedrock.v4.client.profile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails when "data" or "success" is absent.
 */
@Serializable
data class PayloadResponse(
    @SerialName("data")
    val payloadData: PayloadData,
    val success: Boolean
) {

/**
 * Only email and user_id are required; any other missing key falls back to an empty string, an
 * empty list or false.
 */
@Serializable
data class PayloadData(
    @SerialName("app_access")
    val appAccess: List<String> = listOf(),
    @SerialName("display_name")
    val displayName: String = "",
    val email: String,
    val features: List<String> = listOf(),
    @SerialName("first_name")
    val firstName: String = "",
    @SerialName("is_verified")
    val isVerified: Boolean = false,
    @SerialName("last_name")
    val lastName: String = "",
    @SerialName("payload_token")
    val payloadToken: String = "",
    @SerialName("tinypass_token")
    val tinypassToken: String = "",
    @SerialName("user_id")
    val userId: String,
)

}
