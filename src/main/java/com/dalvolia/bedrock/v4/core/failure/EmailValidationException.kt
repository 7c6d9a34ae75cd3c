/*
 * Signals a failed email validation that wraps an underlying cause.
 */
package com.dalvolia.bedrock.v4.core.failure

/**
 * cause has no default, so callers must pass it, even if null.
 */
class EmailValidationException(
    message: String,
    cause: Throwable?
) : BedrockException(message, cause)
