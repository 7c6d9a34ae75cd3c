/*
 * Serializable sign-in request body whose name and token fields are written in snake case on the
 * wire.
 */
package com.dalvolia.bedrock.v4.client.social.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SocialSignInRequest(
    val brand: String,
    @SerialName("first_name") val firstName: String,
    @SerialName("id_token") val idToken: String,
    @SerialName("last_name") val lastName: String,
    val platform: String,
    val source: String,
)
