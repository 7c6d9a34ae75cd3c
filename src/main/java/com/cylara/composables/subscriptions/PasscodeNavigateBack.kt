/*
 * Wraps the view model's back navigation as a no-argument function for use as a snackbar action.
 */
package com.cylara.composables.subscriptions

class PasscodeNavigateBack(
    private val viewModel: SubscriptionViewModel
) : () -> Unit {

    private fun navigateBackAction() {
        viewModel.navigateBack()
    }

    override fun invoke() {
        navigateBackAction()
    }
}
