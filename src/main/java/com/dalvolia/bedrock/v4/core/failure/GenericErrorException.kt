/*
 * General failure that forwards message, cause, status and retry flag, while the API detail fields
 * stay empty.
 */
package com.dalvolia.bedrock.v4.core.failure

class GenericErrorException (
    message: String,
    cause: Throwable?,
    statusCode: Int = 0,
    retry : Boolean = false
) : BedrockException(
    message = message,
    cause = cause,
    statusCode = statusCode,
    retry = retry
)
