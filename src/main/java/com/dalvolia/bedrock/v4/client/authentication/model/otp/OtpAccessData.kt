/*
 * Holds a decoded OTP authentication payload whose snake_case JSON keys map onto camelCase
 * properties through kotlinx.serialization, and turns it into a SessionAccessData once the caller
 * supplies the email.
 */
package com.dalvolia.bedrock.v4.client.authentication.model.otp

import com.dalvolia.bedrock.v4.model.SessionAccessData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only user_id is required, and every other key falls back to an empty string, false or an empty
 * list, so {"user_id":"u1"} still decodes. The email is not part of this payload and must be
 * passed to toSessionAccessData, which does not carry message or externalId over.
 */
@Serializable
public data class OtpAccessData(
    @SerialName(value = "user_id") public val userId: String,
    @SerialName(value = "access_token") public val accessToken: String = "",
    @SerialName(value = "email_verified") public val emailVerified: Boolean = false,
    @SerialName(value = "platform") public val platform: String = "",
    @SerialName(value = "first_name") public val firstName: String = "",
    @SerialName(value = "last_name") public val lastName: String = "",
    @SerialName(value = "message") public val message: String = "",
    @SerialName(value = "external_id") public val externalId: String = "",
    @SerialName(value = "app_access") public val appAccess: List<String> = listOf(),
    @SerialName(value = "features") public val features: List<String> = listOf()
) {
    /**
     * Converts the response into an instance of [SessionAccessData]
     */
    internal fun toSessionAccessData(email: String): SessionAccessData = SessionAccessData(
        userId = userId,
        accessToken = accessToken,
        email = email,
        firstName = firstName,
        lastName = lastName,
        emailVerified = emailVerified,
        appAccess = appAccess,
        features = features,
        platform = platform
    )
}
