/*
 * Decodes the profile JSON response: a success flag and a nested user record whose snake_case keys
 * map to camelCase properties.
 */
package com.dalvolia.bedrock.v4.client.profile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetProfileResponse(
    val data: Data,
    val success: Boolean
) {

    /**
     * Decoding fails if email or user_id is missing, while the other keys default to empty
     * strings.
     */
    @Serializable
    data class Data(
        val email: String,
        @SerialName("first_name")
        val firstName: String = "",
        @SerialName("is_verified")
        val isVerified: String = "",
        @SerialName("last_name")
        val lastName: String = "",
        @SerialName("user_id")
        val userId: String
    )
}
