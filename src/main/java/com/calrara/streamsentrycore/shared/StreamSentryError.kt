package com.calrara.streamsentrycore.shared

/**
 * Payload of an SSErrorObserverEvent; code names the class and line that reported it.
 */
data class StreamSentryError(
    val errorType: StreamSentryShared.SSErrorObserver?,
    val errorDescription: String?,
    val code: String,
    val errorSourceCode: String?,
    val guid: String?,
    val contentType: StreamSentryShared.SSErrorContentType?,
    val errorSeverity: StreamSentryShared.SSErrorSeverity?
)
