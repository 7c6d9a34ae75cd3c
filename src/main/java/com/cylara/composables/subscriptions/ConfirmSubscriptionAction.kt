/*
 * Turns a confirmed subscription choice into exactly one event on the view model's event flow: a
 * purchase request when both values are present, otherwise a navigation event.
 */
package com.cylara.composables.subscriptions

import com.cylara.composables.subscriptions.SubscriptionViewModel.Event
import com.cylara.subscriptions.models.Subscription

internal class ConfirmSubscriptionAction(
    private val subscription: Subscription?,
    private val token: String?,
    private val viewModel: SubscriptionViewModel
) {
    suspend fun run() {
        // If either the subscription or the token is missing, no purchase is attempted and the
        // user goes to the paywall with the back stack cleared.
        if (subscription == null || token == null) {
            viewModel._events.emit(
                Event.Navigation(
                    SubscriptionScreen.Paywall,
                    Event.NavigationType.CLEAR_BACKSTACK
                )
            )
        } else {
            viewModel._events.emit(Event.Purchase(subscription, token))
        }
    }
}
