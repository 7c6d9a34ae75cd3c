/*
 * Serializable request body holding a brand and email, plus an optional reset URL and captcha that
 * decode as null when absent.
 */
package com.dalvolia.bedrock.v4.client.password.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ForgotPasswordRequest(
    val brand: String,
    val email: String,
    @SerialName("reset_url") val resetUrl: String? = null,
    val captcha: String? = null,
)
