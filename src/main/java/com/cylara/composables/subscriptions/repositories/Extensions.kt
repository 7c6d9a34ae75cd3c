/*
 * Builds the receipt payload for a Play Billing purchase by copying its fields into nested receipt
 * and transaction objects.
 */
package com.cylara.composables.subscriptions.repositories

import com.android.billingclient.api.Purchase
import com.dalvolia.bedrock.v4.client.subscriptions.model.PostPaymentReceipt
import com.dalvolia.bedrock.v4.client.subscriptions.model.ReceiptData
import com.dalvolia.bedrock.v4.client.subscriptions.model.TransactionDetails

fun Purchase.toPostPaymentReceipt(
    obfuscatedAccountId: String,
    obfuscatedProfileId: String,
    platform: String = "google",
    apiVersion: String = "v1",
    notificationType: Int = 4,
): PostPaymentReceipt {
    // Only the first product id is used, and it fills product, ratePlan and productId alike. For
    // example, products ["a","b"] gives "a", and a purchase with no products gives an empty
    // string.
    val productId = products.firstOrNull() ?: ""
    // A null orderId is sent as an empty string, and signedPayload carries the purchase's raw
    // originalJson.
    return PostPaymentReceipt(
        platform = platform,
        product = productId,
        ratePlan = productId,
        receiptData = ReceiptData(
            apiVersion = apiVersion,
            signedPayload = originalJson,
            transactionDetails = TransactionDetails(
                autoRenewing = isAutoRenewing,
                notificationType = notificationType,
                obfuscatedExternalAccountId = obfuscatedAccountId,
                obfuscatedExternalProfileId = obfuscatedProfileId,
                orderId = orderId ?: "",
                packageName = packageName,
                productId = productId,
                purchaseToken = purchaseToken,
            ),
        ),
    )
}
