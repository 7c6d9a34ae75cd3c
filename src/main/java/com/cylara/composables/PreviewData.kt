/*
 * Holds fixed sample subscriptions, options and subscription info for previews. The options list
 * feeds both subscriptionInfo and subscriptionMap. subscriptionMap pairs subscriptions with
 * options by list position, so the two lists must stay in the same order.
 */
package com.cylara.composables

import com.cylara.model.structures.Config
import com.cylara.subscriptions.models.OfferDetails
import com.cylara.subscriptions.models.PricingPhase
import com.cylara.subscriptions.models.Subscription

/** Sample values for Compose previews of the subscription screens. */
object PreviewData {
    /**
     * Each subscription has one offer with one pricing phase. The long value is the price times
     * one million, so 4.99 gives 4990000.
     */
    val testSubscriptions: List<Subscription> = listOf(
        Subscription(
            "preview_annual", "Annual", "Annual", "Annual subscription",
            listOf(OfferDetails(null, "preview_token_annual", "annual", emptyList(), listOf(PricingPhase("$49.99", 49.99, 49990000, "USD", 0, "P1Y", 1))))
        ),
        Subscription(
            "preview_monthly", "Monthly", "Monthly", "Monthly subscription",
            listOf(OfferDetails(null, "preview_token_monthly", "monthly", emptyList(), listOf(PricingPhase("$4.99", 4.99, 4990000, "USD", 0, "P1M", 1))))
        ),
    )

    private val subscriptionOptions = listOf(
        Config.SubscriptionOption("preview_annual", "Annual", 1, "Subscribe yearly", "annual"),
        Config.SubscriptionOption("preview_monthly", "Monthly", 2, "Subscribe monthly", "monthly"),
    )

    val subscriptionInfo = Config.SubscriptionInfo(
        title = "Subscribe",
        valueProps = listOf("Ad-free articles", "Subscriber newsletters"),
        registrationTitle = "Create your free account",
        registrationSubtitle = null,
        registrationValueProps = listOf("Save articles"),
        subscriptionOptions = subscriptionOptions,
    )

    /**
     * zip stops at the shorter list, so an extra entry in either list is dropped. With two of
     * each, annual maps to annual and monthly to monthly.
     */
    val subscriptionMap: Map<Subscription, Config.SubscriptionOption> = testSubscriptions.zip(subscriptionOptions).toMap()
}
