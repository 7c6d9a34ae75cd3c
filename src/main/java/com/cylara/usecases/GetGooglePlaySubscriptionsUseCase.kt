package com.cylara.usecases

import com.cylara.application.FlowUseCase
import com.cylara.subscriptions.SubscriptionManager
import com.cylara.subscriptions.models.OfferDetails
import com.cylara.subscriptions.models.PricingPhase
import com.cylara.subscriptions.models.Subscription
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Emits success only and never failure; an empty list from SubscriptionManager.subscriptions is
 * replaced, not forwarded.
 */
class GetGooglePlaySubscriptionsUseCase(coroutineDispatcher: CoroutineDispatcher) : FlowUseCase<Unit, List<Subscription>>(coroutineDispatcher) {

    private companion object {
        /**
         * Built-in sample plans: each has one offer whose first phase is a free week, repeated by
         * its recurrence field, followed by the paid phase. ISO 8601 periods are used, so P1W is
         * one week, P1Y one year and P1M one month. The first phase's recurrence of 2 and the paid
         * phase's 1 are kept as they stand. The monthly plan's offer carries no tags.
         */
        val subscriptions = listOf(
            Subscription(
                "00001", "Annual", "7 days free, then $65.99/year", "Annual subscription to Acme Dispatch",
                listOf(
                    OfferDetails(
                        null, "12345", "123", listOf("premium"),
                        listOf(
                            PricingPhase(
                                "Free", 0.0, 0, "USD", 1,
                                "P1W", 2
                            ),
                            PricingPhase(
                                "$65.99", 65.99, 65990000, "USD", 0,
                                "P1Y", 1
                            )
                        )
                    )
                )
            ),
            Subscription(
                "00002", "Monthly", "7 days free, then $9.99/month", "Monthly subscription to Acme Dispatch",
                listOf(
                    OfferDetails(
                        null, "654321", "432", emptyList(),
                        listOf(
                            PricingPhase(
                                "Free", 0.0, 0, "USD", 1,
                                "P1W", 2
                            ),
                            PricingPhase(
                                "$9.99", 9.99, 9990000, "USD", 0,
                                "P1M", 1
                            )
                        )
                    )
                )
            )
        )
    }

    // Falls back to the built-in sample plans while no subscriptions are loaded.
    override fun execute(parameters: Unit): Flow<Result<List<Subscription>>> =
        SubscriptionManager.subscriptions
            .map { it.ifEmpty { subscriptions } }
            .map { Result.success(it) }
}
