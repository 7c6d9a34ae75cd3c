/*
 * Bundles the session profile, the subscription fetch result, the category device id and the
 * subscription config into one StartupSnapshot, passing them positionally in that order. The
 * subscription value is a Result, so it can carry a failure instead of a list.
 */
package com.cylara.composables.subscriptions

import com.cylara.composables.subscriptions.repositories.UserSessionProfile
import com.cylara.model.structures.Config
import com.cylara.subscriptions.models.Subscription

private class StartupSnapshotFactory {
    suspend fun invoke(
        profile: UserSessionProfile,
        subscriptionUpdate: Result<List<Subscription>>,
        categoryDeviceId: String,
        config: Config.SubscriptionInfo
    ): SubscriptionViewModel.StartupSnapshot = SubscriptionViewModel.StartupSnapshot(
        profile,
        subscriptionUpdate,
        categoryDeviceId,
        config
    )
}
