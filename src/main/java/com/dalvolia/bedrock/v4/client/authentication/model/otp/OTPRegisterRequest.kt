/*
 * Serializable request body carrying brand, email, password and source for one-time-password
 * registration.
 */
package com.dalvolia.bedrock.v4.client.authentication.model.otp

import kotlinx.serialization.Serializable

@Serializable
data class OTPRegisterRequest(
    val brand: String,
    val email: String,
    val password: String,
    val source: String
)
