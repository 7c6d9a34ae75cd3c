/*
 * Holds a MessageData payload and a success flag for kotlinx.serialization.
 */
package com.dalvolia.bedrock.v4.model

import kotlinx.serialization.Serializable

@Serializable
data class MessageResponse(
    val data: MessageData,
    val success: Boolean,
)
