/*
 * Serializable request body in which brand, new password, token and user id are all required, and
 * the new password and user id use snake_case JSON keys.
 */
package com.dalvolia.bedrock.v4.client.password.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ResetPasswordRequest(
    val brand: String,
    @SerialName("new_password") val newPassword: String,
    val token: String,
    @SerialName("user_id") val userId: String,
)
