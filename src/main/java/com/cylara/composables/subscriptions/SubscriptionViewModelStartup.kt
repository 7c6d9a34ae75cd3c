/*
 * Combines the user session profile, Google Play subscriptions, country code and subscription info
 * into startup snapshots and hands each to StartupSnapshotCollector. combine emits once every
 * source has emitted, then again on any change, and distinctUntilChanged skips snapshots equal to
 * the previous one.
 */
package com.cylara.composables.subscriptions

import com.cylara.instrumentation.NBCLog
import com.cylara.subscriptions.SubscriptionManager
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onStart

internal suspend fun SubscriptionViewModel.collectStartup() {
    combine(
        repository
            .getUserSessionProfileAsFlow(forceProfileUpdate = false)
            .onStart { loadVisibleState() },
        getGooglePlaySubscriptions(Unit),
        SubscriptionManager.countryCode,
        _subscriptionInfo
    ) { profile, subscriptions, countryCode, info ->
        SubscriptionViewModel.StartupSnapshot(
            profile = profile,
            subscriptionsResult = subscriptions,
            countryCode = countryCode,
            info = info
        )
    }
        .catch { throwable ->
            NBCLog.e("SUBSCRIPTIONS", "Error in startup()", throwable)
            // catch ends the flow after logging, so no snapshots are collected after an error.
            handleError(throwable as Exception)
        }
        .distinctUntilChanged()
        .collect(StartupSnapshotCollector(this))
}
