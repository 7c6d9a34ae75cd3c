/*
 * Decodes an access payload whose JSON uses snake_case keys and converts it into the
 * SessionAccessData model used outside this package.
 */
package com.dalvolia.bedrock.v4.client.authentication.model

import com.dalvolia.bedrock.v4.model.SessionAccessData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only userId lacks a default, so a missing user_id key makes decoding fail, while any other
 * absent key becomes an empty string, an empty list or false.
 */
@Serializable
data class AccessData(
    @SerialName("access_token") val accessToken: String = "",
    @SerialName("app_access") val appAccess: List<String> = emptyList(),
    @SerialName("email") val email: String = "",
    @SerialName("email_verified") val emailVerified: Boolean = false,
    @SerialName("external_id") val externalId: String = "",
    @SerialName("features") val features: List<String> = emptyList(),
    @SerialName("first_name") val firstName: String = "",
    @SerialName("last_name") val lastName: String = "",
    @SerialName("platform") val platform: String = "",
    @SerialName("tinypass_token") val tinypassToken: String = "",
    @SerialName("user_id") val userId: String
) {
    /**
     * Copies nine fields by name; externalId and tinypassToken are not passed on, so the result
     * never carries them.
     */
    internal fun toSessionAccessData(): SessionAccessData {
        return SessionAccessData(
            userId = userId,
            email = email,
            firstName = firstName,
            lastName = lastName,
            platform = platform,
            appAccess = appAccess,
            accessToken = accessToken,
            emailVerified = emailVerified,
            features = features
        )
    }
}
