/*
 * Adapts the view model's back navigation into a plain no-argument function value.
 */
package com.cylara.composables.subscriptions

internal class RequestPasscodeBackAction(private val viewModel: SubscriptionViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.navigateBack()
    }
}
