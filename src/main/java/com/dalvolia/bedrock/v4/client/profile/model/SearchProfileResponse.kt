/*
 * Decodes a profile search response with kotlinx.serialization: a success flag plus a data object
 * whose result array becomes a list of profiles, with nested classes mirroring the JSON nesting.
 */
package com.dalvolia.bedrock.v4.client.profile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SearchProfileResponse(
    @SerialName("data") val profileData: ProfileData,
    @SerialName("success") val success: Boolean,
) {
    @Serializable
    data class ProfileData(
        @SerialName("result") val profiles: List<Profile>,
    ) {
        /**
         * Fields with defaults may be missing from the JSON, so an absent gender becomes
         * PREFER_NOT_TO_SAY; platform and userId have no default, so any profile lacking either
         * fails the whole decode.
         */
        @Serializable
        data class Profile(
            @SerialName("birth_year") val birthYear: String = "",
            @SerialName("email") val email: String = "",
            @SerialName("email_verified") val emailVerified: Boolean = false,
            @SerialName("first_name") val firstName: String = "",
            @SerialName("gender") val gender: Gender = Gender.PREFER_NOT_TO_SAY,
            @SerialName("last_name") val lastName: String = "",
            @SerialName("platform") val platform: String,
            @SerialName("user_id") val userId: String,
        )
    }
}
