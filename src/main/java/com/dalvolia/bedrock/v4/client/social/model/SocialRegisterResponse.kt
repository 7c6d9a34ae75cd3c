/*
 * Decodes the reply to a social registration, wrapping its payload and a success flag.
 */
package com.dalvolia.bedrock.v4.client.social.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The defaults let decoding succeed when "data" or "success" is missing, giving a default-built
 * payload and false.
 */
@Serializable
data class SocialRegisterResponse(
    @SerialName("data") val socialRegisterResponseData: SocialRegisterResponseData = SocialRegisterResponseData(),
    val success: Boolean = false
)
