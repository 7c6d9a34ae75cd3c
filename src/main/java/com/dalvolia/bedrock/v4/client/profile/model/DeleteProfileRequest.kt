/*
 * Serializable profile-deletion body where one_time_code and password default to null, so callers
 * may supply either.
 */
package com.dalvolia.bedrock.v4.client.profile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeleteProfileRequest(
    val brand: String,
    val email: String,
    @SerialName("one_time_code") val oneTimeCode: String? = null,
    val password: String? = null
)
