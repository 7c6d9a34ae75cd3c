package com.cylara.composables.subscriptions.repositories

import com.dalvolia.bedrock.v4.session.UserSession
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the session flow to the user's account status.
internal class AccountStatusFlow(private val source: Flow<UserSession?>) : Flow<AccountStatus> {
    /**
     * Cold mapping: nothing runs until collected, and each session value yields exactly one
     * status.
     */
    override suspend fun collect(collector: FlowCollector<AccountStatus>) =
        source.collect(AccountStatusCollector(downstream = collector))
}
