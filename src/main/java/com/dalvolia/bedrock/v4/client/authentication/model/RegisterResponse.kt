/*
 * Holds the reply to a registration: a success flag, plus the access data read from the JSON key
 * "data".
 */
package com.dalvolia.bedrock.v4.client.authentication.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterResponse(
    @SerialName(value = "data") val accessData: AccessData,
    val success: Boolean
)
