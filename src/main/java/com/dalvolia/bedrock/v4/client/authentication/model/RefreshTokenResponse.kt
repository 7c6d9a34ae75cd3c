/*
 * Serializable token refresh reply: a success flag plus nested token data read from the JSON key
 * data.
 */
package com.dalvolia.bedrock.v4.client.authentication.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenResponse(
    @SerialName("data") val tokenData: TokenData,
    val success: Boolean,
) {
    @Serializable
    data class TokenData(
        @SerialName("access_token") val accessToken: String,
        @SerialName("expires_at") val expiresAt: String,
        val scope: String,
        @SerialName("token_type") val tokenType: String,
    )
}
