/*
 * Holds a decoded payment-receipt reply; every field has a default, so missing JSON keys decode to
 * empty values.
 */
package com.dalvolia.bedrock.v4.client.subscriptions.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostPaymentReceiptResponse(
    @SerialName("data")
    val receiptData: ResponseReceiptData = ResponseReceiptData(),
    val error: String = "",
    val message: String = "",
    val success: Boolean = false
)
