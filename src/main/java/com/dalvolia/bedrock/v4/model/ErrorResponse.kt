/*
 * Serializable error payload: a success flag plus a nested Error holding messages, code, retry
 * flag and trace details.
 */
package com.dalvolia.bedrock.v4.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponse(
    val error: Error,
    val success: Boolean
) {
    @Serializable
    data class Error(
        @SerialName("api_message")
        val apiMessage: String,
        val code: String,
        val retry: Boolean,
        @SerialName("time_stamp")
        val timeStamp: String,
        @SerialName("trace_id")
        val traceId: String,
        @SerialName("user_message")
        val userMessage: String
    )
}
