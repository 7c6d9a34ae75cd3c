/*
 * Holds the decoded claims of a JWT access token for kotlinx.serialization, with a default on
 * every field so a payload that lacks any claim still deserializes.
 */
package com.dalvolia.bedrock.v4.session.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JWTAccessTokenPayload(
    val entitlements: Map<String, List<String>> = mapOf(),
    val aud: List<String> = listOf(),
    val brand: String = "",
    val cid: String = "",
    val client: String = "",
    @SerialName("display_name") val displayName: String = "",
    val exp: Int = 0, // epochtimeutc
    @SerialName("external_id") val externalId: String = "",
    val iat: Int = 0 , // epochtimeutc
    @SerialName("is_registered_user") val isRegisteredUser: String = "",
    val iss: String = "",
    val scope: String = "",
    val sub: String = ""
)
