/*
 * Defines the purchase operations that PurchaseMediator relies on. The mediator collects
 * newPurchases, acknowledges each purchase after a successful receipt submission, and exposes
 * activeSubscriptions unchanged.
 */
package com.cylara.mediators

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.cylara.subscriptions.models.Subscription
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/*  Purchase Source
   Passed to Mediator.
 */

interface PurchaseSource {
    val newPurchases: SharedFlow<Purchase>
    /**
     * PurchaseMediator reaches Success only when onComplete receives true.
     */
    fun acknowledgePurchase(purchase: Purchase, onComplete: (result: Boolean) -> Unit)
    fun launchBillingFlow(activity: Activity, accountId: String, subscription: Subscription, offerToken: String): Int
    suspend fun queryActiveSubscriptions(): Any?
    val activeSubscriptions: StateFlow<*>
}
