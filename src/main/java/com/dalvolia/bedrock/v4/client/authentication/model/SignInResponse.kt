/*
 * Models a sign-in reply: a success flag and AccessData taken from the data key.
 */
package com.dalvolia.bedrock.v4.client.authentication.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SignInResponse(
    @SerialName("data") val accessData: AccessData,
    val success: Boolean,
)
