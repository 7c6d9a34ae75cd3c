package com.cylara.composables.subscriptions.repositories

import android.webkit.CookieManager
import com.dalvolia.bedrock.v4.client.BedrockClientContract
import com.dalvolia.bedrock.v4.client.profile.model.GetProfileResponse
import com.dalvolia.bedrock.v4.core.failure.HttpErrorException
import com.dalvolia.bedrock.v4.model.MessageResponse
import com.dalvolia.bedrock.v4.session.UserSession
import com.google.firebase.crashlytics.KeyValueBuilder
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.FeedbackTelemetry
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class BedrockRepositoryImpl(
    private val client: BedrockClientContract,
    private val scope: CoroutineScope,
) :
    BedrockRepository,
    KoinComponent {

    /**
     * Volatile so a read outside the mutex sees the latest write from another thread.
     */
    @Volatile
    private var cachedProfile: GetProfileResponse.Data? = null

    private val mutex = Mutex()

    private val crashManager: CrashManager by inject()

    override var lastHttpErrorException: HttpErrorException? = null
        private set

    private val _isSubscribed = MutableStateFlow(false)

    override suspend fun signOut(): MessageResponse? {
        NBCLog.i(TAG, "signOut")
        // The cached profile is cleared under the mutex before the network call, so a failed
        // sign-out still leaves no cached profile behind.
        mutex.withLock { cachedProfile = null }
        // Cookies are cleared locally whatever the server answers; flush writes the removal to
        // persistent storage.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        return runCatching {
            // Reset before each call so the property only reflects an error from the latest
            // request.
            lastHttpErrorException = null
            client.signOut().also {
                NBCLog.i(TAG, "signOut -> $it")
            }
        }
            .onSuccess { FeedbackTelemetry.clearAccount() }
            .onFailure {
                NBCLog.e(TAG, "signOut -> $it", it)
                recordBedrockError("signOut", it)
                // Telemetry account data is cleared on failure as well as success, so sign-out
                // always detaches the account locally.
                FeedbackTelemetry.clearAccount()
            }
            .getOrNull()
    }

    override val accessToken: Flow<String?> = emptyFlow()
    private val sessionState: StateFlow<UserSession?> = MutableStateFlow(null)

    private var _cookieState: CookieState? = null
    override val cookieState: CookieState?
        get() = _cookieState

    override fun isSubscribed(): Boolean = _isSubscribed.value

    private fun handleSubmitReceiptError(reponse: Map<String, String>, builder: KeyValueBuilder) {
        for ((key, value) in reponse) {
            builder.key(key, value)
        }
    }

    /**
     * Updates the subscription status and notifies all observers.
     *
     * @param newIsSubscribed The new subscription status (true = subscribed, false = not subscribed).
     */
    private fun setSubscribed(newIsSubscribed: Boolean) {
        _isSubscribed.value = newIsSubscribed
    }

    /**
     * Each call builds a new StateFlow in scope; callers that can share one should prefer
     * subscribedState.
     */
    override fun isSubscribedState(): StateFlow<Boolean> {
        return _isSubscribed
            .stateIn(
                // The coroutine scope that will be used to share the StateFlow.
                scope = scope,
                // The sharing strategy. `WhileSubscribed` means the upstream will be active
                // only while there are collectors (e.g., a screen is visible).
                // It has a 0-second timeout, so it becomes inactive immediately when the last collector is gone.
                started = SharingStarted.WhileSubscribed(),
                // The initial value of the StateFlow, which corresponds to the current state of _isSubscribed.
                initialValue = _isSubscribed.value
            )
    }

    override val subscribedState: StateFlow<Boolean> = _isSubscribed.asStateFlow()

    /**
     * Eager sharing starts collecting as soon as the repository is built, and the state stays
     * Loading until accessToken emits.
     */
    override val accountStatus =
        accessToken.stateIn(
            scope,
            SharingStarted.Eagerly,
            Loading
        )

    override val zipReconciled: SharedFlow<Unit> = MutableSharedFlow()

    private val accessTokenState =
        accessToken.stateIn(
            scope,
            SharingStarted.Eagerly,
            null
        )

    /**
     * Defaults read the latest session and token states, so a call with no arguments rebuilds the
     * cookie state from current values. The subscribed flag is false whenever there is no session.
     */
    private fun updateCookieState(
        session: UserSession? = sessionState.value,
        accessToken: String? = accessTokenState.value,
    ) {
        // Only the first 10 characters of the token are logged.
        NBCLog.w("ACCESS_TOKEN", "Collected accessToken: ${accessToken?.take(10)}, session: $session")
        _cookieState = CookieState(
            session != null && session.isSubscribed(),
            accessToken,
            session?.sessionCookie,
            session?.edgeEntitlements
        )
    }

    override suspend fun getPreferences(): Map<String, Any?> {
        return runCatching {
            lastHttpErrorException = null
            var attempt = 0
            var result: Result<Map<String, Any?>>
            // At most four calls: the first plus up to three retries, with waits of 200, 400 and
            // 600 ms (1.2 s in all). An HttpErrorException whose retry flag is false ends the loop
            // at once.
            do {
                result = runCatching {
                    client.getPreferences(null)
                }.mapCatching { response ->
                    response.preferenceData
                        .firstOrNull { it.category == "preferences" }?.values ?: emptyMap()
                }
                val error = result.exceptionOrNull()
                // Up to three retries, skipping HTTP errors that are marked as not retryable
                val shouldRetry = error != null && attempt < 3 &&
                    (error !is HttpErrorException || error.retry)
                if (shouldRetry) {
                    delay(((attempt + 1L) * 200L).toDuration(DurationUnit.MILLISECONDS))
                    attempt++
                }
            } while (shouldRetry)
            // Throws the last failure so the outer runCatching records it once and the caller gets
            // an empty map instead of an exception.
            result.getOrThrow()
        }
            .onFailure { recordBedrockError("getPreferences", it) }
            .getOrNull() ?: emptyMap()
    }

    companion object {
        private const val TAG = "SUBSCRIPTIONS"
    }
}
