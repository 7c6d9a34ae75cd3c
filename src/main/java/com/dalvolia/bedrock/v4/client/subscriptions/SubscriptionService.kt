/*
 * Two suspending subscription calls that return their response models directly: one posts a
 * payment receipt, the other fetches the user's subscriptions.
 */
package com.dalvolia.bedrock.v4.client.subscriptions

import com.dalvolia.bedrock.v4.client.subscriptions.model.GetUserSubscriptionsResponse
import com.dalvolia.bedrock.v4.client.subscriptions.model.PostPaymentReceipt
import com.dalvolia.bedrock.v4.client.subscriptions.model.PostPaymentReceiptResponse

/**
 * Subscription calls; failures are thrown.
 */
interface SubscriptionService {
    /**
     * refreshEntitlements is a flag the caller chooses, sent along with the receipt.
     */
    suspend fun postPaymentReceipt(receipt: PostPaymentReceipt, refreshEntitlements: Boolean): PostPaymentReceiptResponse

    suspend fun getUserSubscriptions(): GetUserSubscriptionsResponse
}
