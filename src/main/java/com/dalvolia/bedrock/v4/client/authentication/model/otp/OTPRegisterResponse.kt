/*
 * Serializable registration reply pairing a success flag with its OtpAccessData payload.
 */
package com.dalvolia.bedrock.v4.client.authentication.model.otp

import kotlinx.serialization.Serializable

@Serializable
data class OTPRegisterResponse(
    val data: OtpAccessData,
    val success: Boolean
)
