/*
 * Holds the JSON body of a social sign-in response, with snake_case keys mapped to properties, and
 * turns it into a SessionAccessData using an email the caller supplies.
 */
package com.dalvolia.bedrock.v4.client.social.model

import com.dalvolia.bedrock.v4.model.SessionAccessData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the JSON decodes as an empty string or false
 * instead of failing.
 */
@Serializable
data class SocialSignInResponseData(
    @SerialName("access_token")
    val accessToken: String = "",

    @SerialName("email_verified")
    val emailVerified: Boolean = false,

    @SerialName("first_name")
    val firstName: String = "",

    @SerialName("last_name")
    val lastName: String = "",

    @SerialName("user_id")
    val userId: String = "",

    @SerialName("platform")
    val platform: String = "",

    @SerialName("external_id")
    val externalId: String = "",
) {
    /**
     * The email comes from the caller because the response has no email field; externalId is not
     * copied.
     */
    internal fun toSessionAccessData(email: String): SessionAccessData {
        return SessionAccessData(
            userId = userId,
            email = email,
            platform = platform,
            firstName = firstName,
            lastName = lastName,
            accessToken = accessToken,
            emailVerified = emailVerified
        )
    }
}
