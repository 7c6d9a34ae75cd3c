/*
 * Serializable holder of one message string, which decodes as empty when the field is absent.
 */
package com.dalvolia.bedrock.v4.client.subscriptions.model

import kotlinx.serialization.Serializable

@Serializable
data class ResponseReceiptData(
    val message: String = ""
)
