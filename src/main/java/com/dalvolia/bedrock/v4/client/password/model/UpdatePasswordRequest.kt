/*
 * Serializable password-change body whose two passwords go out under snake_case keys new_password
 * and old_password.
 */
package com.dalvolia.bedrock.v4.client.password.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdatePasswordRequest(
    val email: String,
    @SerialName("new_password") val newPassword: String,
    @SerialName("old_password") val oldPassword: String
)
