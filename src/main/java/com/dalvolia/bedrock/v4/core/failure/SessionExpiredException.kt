/*
 * Fixed failure with code KMP_SESSION_EXPIRED, status 401, no retry, and a timestamp from
 * formattedDate() taken at construction.
 */
package com.dalvolia.bedrock.v4.core.failure

import com.dalvolia.bedrock.v4.utils.formattedDate

class SessionExpiredException : BedrockException(
    message = "Session has expired",
    internalCode = "KMP_SESSION_EXPIRED",
    userMessage = "",
    apiMessage = "",
    timeStamp = formattedDate(),
    traceId = "",
    statusCode = 401,
    retry = false
)
