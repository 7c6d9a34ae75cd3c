/*
 * Each collect wraps the downstream collector in a new UserSessionProfileCollector and subscribes
 * it to the session source.
 */
package com.cylara.composables.subscriptions.repositories

import com.dalvolia.bedrock.v4.session.UserSession
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

// Maps the session flow to session profiles, optionally forcing a profile refresh.
internal class ProfileSessionFlow(
    private val source: Flow<UserSession?>,
    private val repository: BedrockRepositoryImpl,
    private val shouldForceProfileUpdate: Ref.BooleanRef,
) : Flow<UserSessionProfile?> {
    /**
     * Every collector gets the same BooleanRef, so its value is shared across collections and with
     * whoever created the flow.
     */
    override suspend fun collect(collector: FlowCollector<UserSessionProfile?>) =
        source.collect(
            UserSessionProfileCollector(
                downstream = collector,
                repository = repository,
                shouldForceProfileUpdate = shouldForceProfileUpdate,
            ),
        )
}
