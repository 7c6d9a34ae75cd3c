/*
 * Builds a failure from a decoded ErrorResponse by copying each of its error fields, plus the
 * status code and retry flag, into the base class.
 */
package com.dalvolia.bedrock.v4.core.failure

import com.dalvolia.bedrock.v4.model.ErrorResponse

/**
 * The message puts "Error: " before apiMessage, so "Not found" becomes "Error: Not found".
 */
class HttpErrorException (
    errorResponse: ErrorResponse,
    statusCode: Int,
    retry : Boolean
) : BedrockException(
    message = "Error: ${errorResponse.error.apiMessage}",
    internalCode = errorResponse.error.code,
    apiMessage = errorResponse.error.apiMessage,
    userMessage = errorResponse.error.userMessage,
    timeStamp = errorResponse.error.timeStamp,
    traceId = errorResponse.error.traceId,
    statusCode = statusCode,
    retry = retry
)
