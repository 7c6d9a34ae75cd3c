/*
 * Wraps a required serialization cause under the fixed message "Serialization error".
 */
package com.dalvolia.bedrock.v4.core.failure

class SerializationErrorException(
    cause: Throwable
) : BedrockException(
    message = "Serialization error",
    cause = cause
)
