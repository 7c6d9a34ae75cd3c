package com.cylara.composables.subscriptions.repositories

import com.dalvolia.bedrock.v4.client.BedrockClientContract
import com.dalvolia.bedrock.v4.client.authentication.model.RefreshTokenResponse
import com.dalvolia.bedrock.v4.core.failure.HttpErrorException
import com.dalvolia.bedrock.v4.core.failure.NoInternetException
import com.dalvolia.bedrock.v4.core.failure.SessionExpiredException
import com.dalvolia.bedrock.v4.session.UserSession
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.FeedbackTelemetry
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import org.koin.core.component.KoinComponent

class BedrockRepositoryImpl(private val client: BedrockClientContract) : BedrockRepository,
    KoinComponent {

    companion object {
        private const val REFRESH_ENTITLEMENTS_RETRY_ATTEMPTS = 3
        private const val REFRESH_ENTITLEMENTS_RETRY_BASE_DELAY_MS = 200L
    }

    private val _userSession = MutableStateFlow<UserSession?>(null)
    private val _subscribedState = MutableStateFlow<SubscriptionStatus>(SubscriptionStatus.NotSubscribed)

    private suspend fun observeUserSession() {
        // The try/catch catches errors thrown while collecting the session/profile flow.
        // CancellationException is rethrown so coroutine cancellation propagates correctly.
        try {
            getUserSessionProfileAsFlow(true)
                .collect { userSessionProfile ->
                    NBCLog.d("ACCESS_TOKEN",  "Collected userSessionProfile: $userSessionProfile")
                    val session = userSessionProfile?.session
                    val profile = userSessionProfile?.profile
                    _userSession.value = session
                    NBCLog.d("ACCESS_TOKEN",  "session: $session")
                    // The subscribed flag must be set before the state update, because that update
                    // reads it back through isSubscribed().
                    setSubscribed(session != null && isSubscribed(session))
                    _subscribedState.update {
                        if (isSubscribed()) SubscriptionStatus.Subscribed
                        else SubscriptionStatus.NotSubscribed
                    }
                    if (session != null && profile != null) {
                        FeedbackTelemetry.updateAccount(
                            email = profile.email,
                            userId = session.bedrockUser.userId,
                            accountService = "Example Reader",
                            isSubscriber = isSubscribed(session)
                        )
                    } else if (session == null) {
                        // A session without a profile leaves the telemetry account as it was; it
                        // is cleared only when the session is gone.
                        FeedbackTelemetry.clearAccount()
                    }
                }
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            NBCLog.d("SESSION", "Session Coroutine Cancellation exception")
            throw e // Always rethrow CancellationException to respect coroutine cancellation
        } catch (e: Exception) {
            // Catches other failures so they don't propagate uncaught.
            NBCLog.d("ACCESS_TOKEN",  "Other exception while collecting session/profile", e)
            // Any failure ends collection for good, so later session changes are not observed
            // after an error.
            recordBedrockError("getProfileFlow", e)
        }
    }

    /**
     * Only the exception itself and its direct cause are checked, so a network error wrapped two
     * levels deep is not matched.
     */
    internal fun Throwable.isTransientNetworkError(): Boolean {
        val cause = this.cause
        return this is UnknownHostException ||
            this is NoInternetException ||
            this is SocketTimeoutException ||
            cause is UnknownHostException ||
            cause is NoInternetException ||
            cause is SocketTimeoutException
    }

    /** Refreshes the user's entitlements, retrying failed attempts with a growing delay unless the HTTP error is not retryable; returns whether the refresh succeeded. */
    @Suppress("TooGenericExceptionCaught")
    override suspend fun refreshEntitlements(): Boolean {
        val result = runCatching {
            // A missing user returns false from the whole function, with no retry, no error record
            // and no event posted.
            val user = client.getUser() ?: return false
            var attempt = 0
            // This placeholder is always replaced, because the loop body runs at least once before
            // it is read.
            var entitlementResult: Result<RefreshTokenResponse> = Result.failure(Exception())
            // The loop runs at most four times (attempt 0 to 3), so
            // REFRESH_ENTITLEMENTS_RETRY_ATTEMPTS counts retries after the first try, not total
            // tries.
            while (attempt <= REFRESH_ENTITLEMENTS_RETRY_ATTEMPTS) {
                entitlementResult = runCatching {
                    NBCLog.v("ACCESS_TOKEN",  "Refreshing entitlements for userId: ${user.userId}")
                    client.refreshEntitlements()
                }
                if (entitlementResult.isSuccess) break
                NBCLog.w("ACCESS_TOKEN",  "refreshEntitlements attempt $attempt, result: $entitlementResult")
                val error = entitlementResult.exceptionOrNull()
                // Stop when retries are used up, or when an HttpErrorException says it is not
                // retryable; any other failure is retried.
                if (!(attempt < REFRESH_ENTITLEMENTS_RETRY_ATTEMPTS &&
                        (error !is HttpErrorException || error.retry))) break
                // The delay grows linearly, not exponentially: 200 ms, 400 ms, then 600 ms, for at
                // most 1.2 s of waiting in total.
                delay((REFRESH_ENTITLEMENTS_RETRY_BASE_DELAY_MS * (attempt + 1)).toDuration(DurationUnit.MILLISECONDS))
                attempt++
            }
            entitlementResult.getOrThrow()
        }
        return result.fold(
            onSuccess = { resp -> resp.success },
            onFailure = { error ->
                NBCLog.d("SUBSCRIPTIONS", "refreshEntitlements failed: ${error.javaClass.simpleName}")
                if (error is CancellationException) throw error
                when (error) {
                    is SessionExpiredException -> {
                        recordBedrockError("refreshEntitlements", error)
                        AppModule.eventBus.post(MainActivity.SessionExpiredEvent)
                    }
                    else -> {
                        recordBedrockError("refreshEntitlements", error)
                        // Only host and connectivity failures skip TokenExceptionEvent; a
                        // SocketTimeoutException still posts it, unlike isTransientNetworkError.
                        val isNetworkError = error.cause is UnknownHostException
                                || error is UnknownHostException || error.cause is NoInternetException
                                || error is NoInternetException
                        if (!isNetworkError) AppModule.eventBus.post(MainActivity.TokenExceptionEvent)
                    }
                }
                false
            }
        )
    }

    /**
     * A blank entitlements string is returned as null, so callers only see null or non-blank text.
     */
    override suspend fun currentEdgeEntitlements(): String? =
        client.sessionFlow.firstOrNull()?.edgeEntitlements?.takeIf { it.isNotBlank() }

}
