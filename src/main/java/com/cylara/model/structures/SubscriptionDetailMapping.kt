/*
 * Converts client SubscriptionData into the app's SubscriptionDetail. It adds a derived active
 * flag, a capitalized term name and a status text that depends on app-wide repository state rather
 * than on the record itself.
 */
@file:JvmName("SubscriptionDetailKt")

package com.cylara.model.structures

import com.dalvolia.bedrock.v4.client.subscriptions.model.SubscriptionData
import com.cylara.injection.AppModule
import com.cylara.utils.DateUtils

private fun SubscriptionData.getSubscriptionStatusDescription(): String {
    // The wording follows the repository's current subscribed state, not this record's status.
    if (AppModule.bedrockRepository.isSubscribed()) {
        return if (nextBillingDate.isEmpty()) {
            "Active"
        } else {
            "Active: ${
                DateUtils.getSubscriptionRenewalDate(
                    if (autoRenew) "Renews" else "Expires",
                    nextBillingDate
                )
            }"
        }
    }
    return "No active subscription"
}

fun SubscriptionData.toSubscriptionDetail(): SubscriptionDetail {
    // An auto-renewing record counts as active whatever its status text says; otherwise the status
    // must equal "active", ignoring case.
    val isActive = autoRenew || subscriptionStatus.equals("active", ignoreCase = true)
    // The code keeps the text after the last dot, or the whole name if there is no dot, and
    // capitalizes it. For example, "plan.monthly" becomes "Monthly".
    val period = term.name.substringAfterLast(".").replaceFirstChar { it.uppercase() }

    return SubscriptionDetail(
        subscriptionSource = subscriptionSource,
        subscriptionStatus = subscriptionStatus,
        subscriptionStatusDescription = getSubscriptionStatusDescription(),
        nextBillingDate = nextBillingDate,
        billingPlan = billingPlan,
        isActive = isActive,
        autoRenew = autoRenew,
        period = period,
        amountBilled = amountBilled,
        currency = currency,
        productId = productId,
        priceLabel = priceLabel
    )
}
