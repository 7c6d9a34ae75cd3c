/*
 * Base failure type that carries API error details, and every detail field defaults to empty, zero
 * or false when not supplied.
 */
package com.dalvolia.bedrock.v4.core.failure

/**
 * statusCode is private, so subclasses can set it but callers cannot read it back.
 */
abstract class BedrockException(
    message: String,
    cause: Throwable? = null,
    val internalCode: String = "",
    val apiMessage: String = "",
    val userMessage: String = "",
    val timeStamp: String = "",
    val traceId: String = "",
    private val statusCode: Int = 0,
    val retry : Boolean = false
) : Exception(message, cause)
