/*
 * Serializable success flag plus OtpAccessData; neither has a default, so decoding needs both
 * keys.
 */
package com.dalvolia.bedrock.v4.client.authentication.model.otp

import kotlinx.serialization.Serializable

@Serializable
data class OTPVerifyResponse(
    val data: OtpAccessData,
    val success: Boolean,
)
