/*
 * Wraps any given throwable under the fixed message "Unknown error".
 */
package com.dalvolia.bedrock.v4.core.failure

class UnknownErrorException(cause: Throwable) : BedrockException("Unknown error", cause)
