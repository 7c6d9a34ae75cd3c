/*
 * Holds one subscription transaction as an immutable value that kotlinx.serialization encodes and
 * decodes, keyed by property name.
 */
package com.dalvolia.bedrock.v4.client.subscriptions.model

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding input that lacks any field fails.
 */
@Serializable
data class TransactionDetails(
    val autoRenewing: Boolean,
    val notificationType: Int,
    val obfuscatedExternalAccountId: String,
    val obfuscatedExternalProfileId: String,
    val orderId: String,
    val packageName: String,
    val productId: String,
    val purchaseToken: String
)
