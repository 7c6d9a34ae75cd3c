/*
 * Carries a receipt for JSON with snake_case keys; every field is nullable and defaults to null
 * when absent.
 */
package com.dalvolia.bedrock.v4.client.subscriptions.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReceiptData(
    @SerialName("api_version")
    val apiVersion: String? = null,
    @SerialName("signed_payload")
    val signedPayload: String? = null,
    @SerialName("transaction_details")
    val transactionDetails: TransactionDetails? = null,
) {
    /**
     * Two-argument shortcut that leaves transaction details null.
     */
    constructor(apiVersion: String, signedPayload: String): this(
        apiVersion = apiVersion,
        signedPayload = signedPayload,
        transactionDetails = null
    )
}
