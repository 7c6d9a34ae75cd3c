/*
 * Serializable brand, email and one-time code; the code's JSON key is one_time_code, not
 * oneTimeCode.
 */
package com.dalvolia.bedrock.v4.client.authentication.model.otp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OTPVerifyRequest(
    val brand: String,
    val email: String,
    @SerialName("one_time_code")
    val oneTimeCode: String,
)
