/*
 * Holds an optional subscription id for a subscription-management request, which is null by
 * default.
 */
package com.cylara.fragments

data class SubscriptionManagementRequest(
    val subscriptionId: String? = null
)
