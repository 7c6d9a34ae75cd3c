/*
 * Reports a missing required field, and the default message embeds the field name.
 */
package com.dalvolia.bedrock.v4.core.failure

class RequiredFieldException(
    fieldName: String,
    message: String = "Required field '$fieldName' is missing"
) : BedrockException(
    message = message
)
