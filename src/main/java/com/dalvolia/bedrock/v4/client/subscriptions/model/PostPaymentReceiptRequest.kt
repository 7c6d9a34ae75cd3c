package com.dalvolia.bedrock.v4.client.subscriptions.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// The `brand` and `conversion_url` request fields must be passed in
@Serializable
public data class PostPaymentReceiptRequest(
    public val brand: String,
    @SerialName(value = "conversion_url")
    public val conversionUrl: String,
    public val platform: String,
    public val product: String,
    @SerialName(value = "rate_plan")
    public val ratePlan: String,
    @SerialName(value = "receipt_data")
    public val receiptData: ReceiptData,
)
