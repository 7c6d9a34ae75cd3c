/*
 * Turns each incoming user session into a UserSessionProfile for the downstream collector. It
 * fetches the profile through the repository's client only when a forced refresh is flagged or no
 * profile is cached. The repository mutex serialises the check, fetch and cache write, so
 * concurrent emissions share one cached result. A null session is passed on as null and never
 * touches the cache or the shared flag.
 */
package com.cylara.composables.subscriptions.repositories

import com.dalvolia.bedrock.v4.client.profile.model.GetProfileResponse
import com.dalvolia.bedrock.v4.session.UserSession
import com.cylara.instrumentation.NBCLog
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock

internal class UserSessionProfileCollector(
    private val downstream: FlowCollector<UserSessionProfile?>,
    private val repository: BedrockRepositoryImpl,
    private val shouldForceProfileUpdate: Ref.BooleanRef
) : FlowCollector<UserSession?> {
    override suspend fun emit(value: UserSession?) {
        val session = value ?: run {
            downstream.emit(null)
            return
        }

        // Holding the lock through the retries and delays makes other emissions wait for this
        // fetch instead of sending parallel requests. The block's value is the cache as read under
        // the lock.
        val data = repository.mutex.withLock {
            if (shouldForceProfileUpdate.element ||
                repository.cachedProfile == null
            ) {
                var attempt = 0
                var retry: Boolean
                var result: Result<GetProfileResponse>
                // Transient network failures are retried with a growing delay
                do {
                    result = runCatching {
                        NBCLog.v(
                            "ACCESS_TOKEN",
                            "Fetching user profile for userId: ${session.bedrockUser.userId}"
                        )
                        repository.client.getUserProfile(session.bedrockUser.userId).getOrThrow()
                    }
                    retry = false
                    if (result.isFailure) {
                        NBCLog.w("ACCESS_TOKEN", "getUserProfile attempt $attempt, result: $result")
                        val error = result.exceptionOrNull()
                        // With attempt starting at 0, transient failures wait 200, 400, then 600
                        // ms. That allows at most four calls before the last failure is kept.
                        if (attempt < 3 && error != null && with(repository) { error.isTransientNetworkError() }) {
                            delay(((attempt + 1L) * 200L).milliseconds)
                            attempt++
                            retry = true
                        }
                    }
                } while (retry)

                // An unsuccessful response or a final failure stores null, so the next emission
                // fetches again even without a forced refresh.
                repository.cachedProfile = result.fold(
                    onSuccess = { response ->
                        if (response.success) response.data else null
                    },
                    onFailure = { error ->
                        repository.recordBedrockError(
                            "getUserProfile",
                            error,
                            false
                        )
                        null
                    }
                )
            }

            // The flag is cleared even when the fetch failed, so a forced refresh applies to one
            // session only.
            shouldForceProfileUpdate.element = false
            repository.cachedProfile
        }

        downstream.emit(
            UserSessionProfile(
                session,
                data
            )
        )
    }
}
