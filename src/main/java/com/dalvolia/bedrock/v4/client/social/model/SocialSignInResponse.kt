/*
 * Decodes a sign-in reply whose payload sits under the data key; the defaults let absent keys
 * still decode.
 */
package com.dalvolia.bedrock.v4.client.social.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SocialSignInResponse(
    @SerialName("data") val socialSignInResponseData: SocialSignInResponseData = SocialSignInResponseData(),
    val success: Boolean = false,
)
