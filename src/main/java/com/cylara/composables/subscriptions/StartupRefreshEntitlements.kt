/*
 * Asks the view model's repository to refresh entitlements as a single startup step.
 */
package com.cylara.composables.subscriptions

private class StartupRefreshEntitlements(private val viewModel: SubscriptionViewModel) {
    suspend fun run() {
        viewModel.repository.refreshEntitlements()
    }
}
