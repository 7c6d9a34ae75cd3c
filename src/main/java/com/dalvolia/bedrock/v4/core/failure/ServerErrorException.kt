/*
 * Maps ErrorResponse fields, status code and retry flag the same way HttpErrorException does, but
 * with a message that names the error code.
 */
package com.dalvolia.bedrock.v4.core.failure

import com.dalvolia.bedrock.v4.model.ErrorResponse

/**
 * For code "E500" and apiMessage "Timeout", the message is "Server error: Code: E500 Timeout".
 */
class ServerErrorException (
    errorResponse: ErrorResponse,
    statusCode: Int,
    retry: Boolean
): BedrockException(
    message = "Server error: Code: ${errorResponse.error.code} ${errorResponse.error.apiMessage}",
    internalCode = errorResponse.error.code,
    apiMessage = errorResponse.error.apiMessage,
    userMessage = errorResponse.error.userMessage,
    timeStamp = errorResponse.error.timeStamp,
    traceId = errorResponse.error.traceId,
    statusCode = statusCode,
    retry = retry
)
