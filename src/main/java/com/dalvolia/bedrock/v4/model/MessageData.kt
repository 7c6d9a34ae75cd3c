/*
 * Serializable wrapper holding a single required text message field.
 */
package com.dalvolia.bedrock.v4.model

import kotlinx.serialization.Serializable

@Serializable
data class MessageData(
    val message: String,
)
