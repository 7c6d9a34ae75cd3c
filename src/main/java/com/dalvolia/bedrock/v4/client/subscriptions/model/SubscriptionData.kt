/*
 * Carries one subscription record between JSON and Kotlin through kotlinx.serialization, with each
 * snake_case key mapped onto a property.
 */
package com.dalvolia.bedrock.v4.client.subscriptions.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object that lacks a key still decodes. Missing text
 * fields become empty strings, and the last four become null so an absent value can be told apart
 * from a real one.
 */
@Serializable
data class SubscriptionData(
    @SerialName("auto_renew") val autoRenew: Boolean = false,
    @SerialName("billing_plan") val billingPlan: String = "",
    @SerialName("next_billing_date") val nextBillingDate: String = "",
    @SerialName("payment_method") val paymentMethod: String = "",
    @SerialName("product_name") val productName: String = "",
    @SerialName("resource_id") val resourceId: String = "",
    @SerialName("subscription_id") val subscriptionId: String = "",
    @SerialName("subscription_source") val subscriptionSource: String = "",
    @SerialName("subscription_status") val subscriptionStatus: String = "",
    val term: Term = Term(),

    @SerialName("amount_billed") val amountBilled: Double? = null,
    val currency: String? = null,
    @SerialName("price_label") val priceLabel: String? = null,
    @SerialName("product_id") val productId: String? = null
)
