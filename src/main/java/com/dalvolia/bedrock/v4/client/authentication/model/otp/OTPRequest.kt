/*
 * Serializable request body naming the brand and email for a one-time-password request.
 */
package com.dalvolia.bedrock.v4.client.authentication.model.otp

import kotlinx.serialization.Serializable

@Serializable
data class OTPRequest(
    val brand: String,
    val email: String
)
