package com.dalvolia.bedrock.v4.core.failure

class InvalidBaseUrlException(
    message: String = "Base URL must start with a valid schema (http:// or https://)",
    cause: Throwable? = null
) : BedrockException(
    message = message,
    cause = cause
)
