/*
 * Three-state subscription status, with Unknown kept separate from NotSubscribed.
 */
package com.cylara.composables.subscriptions.repositories

sealed class SubscriptionStatus {
    data object Unknown : SubscriptionStatus()

    data object Subscribed : SubscriptionStatus()

    data object NotSubscribed : SubscriptionStatus()
}
