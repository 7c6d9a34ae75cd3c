/*
 * Turns each nullable session emitted upstream into exactly one AccountStatus and forwards it
 * downstream, keeping the order in which sessions arrive.
 */
package com.cylara.composables.subscriptions.repositories

import com.dalvolia.bedrock.v4.session.UserSession
import kotlinx.coroutines.flow.FlowCollector

internal class AccountStatusCollector(private val downstream: FlowCollector<AccountStatus>) :
    FlowCollector<UserSession?> {
    override suspend fun emit(value: UserSession?) {
        downstream.emit(
            value = when {
                value == null -> AccountStatus.UNREGISTERED
                // Reached only for non-null sessions, because the null branch is checked first.
                value.isSubscribed() -> AccountStatus.SUBSCRIBER
                else -> AccountStatus.REGISTERED
            }
        )
    }
}
