/*
 * Holds the brand, credentials and remember-me flag for a sign-in.
 */
package com.dalvolia.bedrock.v4.client.authentication.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * rememberMe serializes under the key remember_me.
 */
@Serializable
data class SignInRequest(
    val brand: String,
    val email: String,
    val password: String,
    @SerialName("remember_me") val rememberMe: Boolean,
)
