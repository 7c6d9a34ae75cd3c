/*
 * Serializable email-change request holding the brand, both addresses and the password.
 */
package com.dalvolia.bedrock.v4.client.profile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateEmailRequest(
    val brand: String,
    @SerialName("new_email")
    val newEmail: String,
    @SerialName("old_email")
    val oldEmail: String,
    val password: String
)
