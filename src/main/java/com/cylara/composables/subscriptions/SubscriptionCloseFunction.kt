/*
 * Adapts the view model's onClose into a plain no-argument function value.
 */
package com.cylara.composables.subscriptions

private class SubscriptionCloseFunction(
    private val viewModel: SubscriptionViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onClose()
    }
}
