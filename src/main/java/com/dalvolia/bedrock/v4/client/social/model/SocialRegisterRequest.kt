/*
 * Carries the fields for a social registration request, encoded by kotlinx.serialization.
 */
package com.dalvolia.bedrock.v4.client.social.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Three fields are written under snake_case keys; the others keep their Kotlin names.
 */
@Serializable
data class SocialRegisterRequest(
    val brand: String,
    @SerialName("first_name") val firstName: String,
    @SerialName("id_token") val idToken: String,
    @SerialName("last_name") val lastName: String,
    val platform: String,
    val source: String
)
