/*
 * Signals that no session was found, with an optional cause.
 */
package com.dalvolia.bedrock.v4.core.failure

class SessionNotFoundException(
    cause: Throwable? = null
) : BedrockException("Session not found", cause)
