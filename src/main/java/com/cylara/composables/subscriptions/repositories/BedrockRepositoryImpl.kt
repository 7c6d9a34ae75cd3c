/*
 * Wraps the account client for sign-in, profile, newsletter, preference, subscription and receipt
 * calls, and keeps derived state about the signed-in user. At construction, coroutines in a
 * private IO scope watch the client's session and access-token flows. A null from either clears
 * the cached profile, the subscription flags and the cookie state, while a new token rebuilds the
 * cookie state. A third coroutine refreshes entitlements, reconciles the stored zip code and then
 * keeps collecting the session-profile flow to update subscription status and telemetry. Most
 * request methods reset lastHttpErrorException, call the client and pass failures to
 * recordBedrockError, and several retry failed calls after 200, 400 and 600 ms unless an
 * HttpErrorException says not to; zip work shares one mutex and cachedProfile writes another.
 */
package com.cylara.composables.subscriptions.repositories

import android.webkit.CookieManager
import com.android.billingclient.api.Purchase
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.BedrockEnvKey
import com.cylara.model.structures.BedrockEnvPreference
import com.cylara.subscriptions.SubscriptionManager
import com.cylara.utils.FeedbackTelemetry
import com.cylara.utils.UserConfigs
import com.dalvolia.bedrock.v4.client.BedrockClientContract
import com.dalvolia.bedrock.v4.client.authentication.model.Permission
import com.dalvolia.bedrock.v4.client.authentication.model.RefreshTokenResponse
import com.dalvolia.bedrock.v4.client.authentication.model.SignInResponse
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPRegisterForm
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPRegisterResponse
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPVerifyResponse
import com.dalvolia.bedrock.v4.client.newsletter.model.UpdateNewsletterForm
import com.dalvolia.bedrock.v4.client.profile.model.DeleteProfileWithOneTimeCodeForm
import com.dalvolia.bedrock.v4.client.profile.model.GetProfileResponse
import com.dalvolia.bedrock.v4.client.profile.model.ProfileField
import com.dalvolia.bedrock.v4.client.profile.model.UpdateEmailForm
import com.dalvolia.bedrock.v4.client.profile.model.UpdateEmailWithCodeForm
import com.dalvolia.bedrock.v4.client.profile.model.UpdatePreferencesData
import com.dalvolia.bedrock.v4.client.social.model.SocialSignInRequestData
import com.dalvolia.bedrock.v4.client.social.model.SocialSignInResponse
import com.dalvolia.bedrock.v4.client.subscriptions.model.PostPaymentReceiptResponse
import com.dalvolia.bedrock.v4.client.subscriptions.model.SubscriptionData
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.dalvolia.bedrock.v4.core.failure.HttpErrorException
import com.dalvolia.bedrock.v4.core.failure.NoInternetException
import com.dalvolia.bedrock.v4.core.failure.SessionExpiredException
import com.dalvolia.bedrock.v4.model.MessageResponse
import com.dalvolia.bedrock.v4.session.BedrockUser
import com.dalvolia.bedrock.v4.session.UserSession
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * The environment preference is read only to tag receipt failures, and every network call goes
 * through client. crashManager is resolved through Koin on first use, not at construction.
 */
class BedrockRepositoryImpl(
    private val bedrockEnvPreference: BedrockEnvPreference,
    internal val client: BedrockClientContract
) : BedrockRepository, KoinComponent {

    @Volatile
    internal var cachedProfile: GetProfileResponse.Data? = null

    private val crashManager: CrashManager by inject()

    /**
     * Holds the last HttpErrorException a call chose to keep. Most request methods reset it to
     * null before calling the client, and only handleFailure and getUserSubscriptions set it, so a
     * caller reads it through getLastHttpErrorException right after a call returned false or
     * empty.
     */
    private var lastHttpErrorException : HttpErrorException? = null

    /**
     * SupervisorJob keeps one failing launched coroutine from cancelling the others, such as the
     * two init collectors and background zip reconciliations. Dispatchers.IO runs them off the
     * main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)


    /**
     * distinctUntilChanged drops a token equal to the one just emitted, so collectors of
     * getAccessToken only see real changes.
     */
    private val accessToken = client.accessTokenState.distinctUntilChanged()

    override fun getAccessToken(): Flow<String?> = accessToken

    private val isSubscribed = MutableStateFlow(false)

    /**
     * Backs isSubscribed() and isSubscribedState(); only setSubscribed writes it.
     */
    private val _isSubscribed = MutableStateFlow(false)

    /**
     * Stays Unknown until clearUserState sets NotSubscribed or observeUserSession sets Subscribed
     * or NotSubscribed from the current session.
     */
    private val _subscribedState = MutableStateFlow<SubscriptionStatus>(SubscriptionStatus.Unknown)

    override val subscribedState: StateFlow<SubscriptionStatus> = _subscribedState.asStateFlow()

    /**
     * WhileSubscribed(5000) keeps the upstream session collection running for five seconds after
     * the last collector leaves, so a quick resubscribe does not restart it. Until the first
     * status arrives, the value is UNKNOWN.
     */
    override val accountStatus = AccountStatusFlow(client.sessionFlow)
        .distinctUntilChanged()
        .stateIn(scope, SharingStarted.WhileSubscribed(5000), AccountStatus.UNKNOWN)

    // Signals that zip code reconciliation has updated or saved the zip code.
    // replay=1 so a collector that subscribes after the update still catches it.
    private val _zipReconciled = MutableSharedFlow<Unit>(replay = 1)

    override val zipReconciled: SharedFlow<Unit> = _zipReconciled.asSharedFlow()

    /**
     * Guards writes to cachedProfile. It is internal, so code elsewhere in the module can take the
     * same lock.
     */
    internal val mutex = Mutex()

    /**
     * Serialises reconcileZipCode with the remote save in updateZipCode. A zip code the user has
     * just entered is therefore never saved while reconciliation is reading or writing the stored
     * value.
     */
    private val zipReconcileMutex = Mutex()

    /**
     * State indicating the current bedrock access token
     */
    private val accessTokenState = client.accessTokenState
        .stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * Shared eagerly so that .value always holds the latest session, which updateCookieState reads
     * as its default argument.
     */
    private val sessionState = client.sessionFlow
        .stateIn(scope, SharingStarted.Eagerly, null)

    init {
        // A StateFlow hands new collectors its current value, so the initial null reaches this
        // collector at once. clearUserState therefore runs at startup before any session arrives,
        // and again each time the session becomes null.
        scope.launch {
            sessionState.collect { state ->
                when (state) {
                    null -> {
                        clearUserState()
                    }

                    else -> {}
                }
            }
        }
        scope.launch {
            // A null token clears user state just as a null session does. A non-null token
            // rebuilds the cookie state from it and the session held at that moment.
            accessTokenState.collect { value ->
                if (value == null) {
                    clearUserState()
                } else {
                    userTokenRetrieved()
                }
            }
        }

        // These run in order within one coroutine. observeUserSession keeps collecting and does
        // not return while the scope is alive, so it has to come last.
        scope.launch {
            refreshEntitlements()
            reconcileZipCode()
            observeUserSession()
        }
    }

    /**
     * The flag is wrapped in a mutable Ref.BooleanRef, so the flow object can change it after
     * creation. The repository itself is passed in as well.
     */
    override fun getUserSessionProfileAsFlow(
        forceProfileUpdate: Boolean
    ): Flow<UserSessionProfile?> =
        ProfileSessionFlow(client.sessionFlow, this, Ref.BooleanRef().apply { element = forceProfileUpdate })

    /**
     * Brings the local and remote zip codes into agreement under zipReconcileMutex. It emits on
     * _zipReconciled only when one side was changed.
     */
    private suspend fun reconcileZipCode() {
        zipReconcileMutex.withLock {
            runCatching {
                // With no signed-in user, return@withLock leaves the lock block at once: nothing
                // is read, saved or emitted.
                val user = client.getUser() ?: return@withLock
                val localZip = UserConfigs.getUserZipCode()
                // Takes the "zipcode" value from the "preferences" category; a missing category or
                // key becomes "". A non-String value makes the cast throw, which goes to
                // recordBedrockError.
                val bedrockZip = (client.getPreferences(null).preferenceData
                    .firstOrNull { it.category == "preferences" }?.values?.get("zipcode") as String?).orEmpty()

                // Remote wins when set: local "" and remote "10001" stores "10001" locally and
                // emits. Equal values return without emitting, as do two empty values. Local
                // "94105" with remote "" saves "94105" remotely and then emits.
                when {
                    localZip.isEmpty() && bedrockZip.isEmpty() -> return@withLock
                    bedrockZip.isNotEmpty() -> {
                        if (localZip != bedrockZip) {
                            UserConfigs.setUserZipCode(bedrockZip)
                        } else {
                            return@withLock
                        }
                    }
                    else -> saveZipCodeToBedrock(localZip)
                }
                // Reached after either the local write or the remote save. updatePreferences
                // reports failure as false rather than throwing, so the emit follows the save call
                // whatever its result.
                _zipReconciled.emit(Unit)
            }.onFailure { error ->
                if (error is CancellationException) throw error
                // Cancellation is rethrown just above, so only real failures are recorded, under
                // the name "reconcileZipCode".
                recordBedrockError("reconcileZipCode", error)
            }
        }
    }

    /**
     * Returns the client's sign-out response, or null if the call throws. Local state is cleared
     * whatever the outcome.
     */
    override suspend fun signOut(): MessageResponse? {
        NBCLog.i(TAG, "signOut")
        mutex.withLock { cachedProfile = null }
        // WebView cookies are removed and flushed before the network call, so they are gone even
        // when the server sign-out fails.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        return runCatching {
            lastHttpErrorException = null
            client.signOut().also {
                NBCLog.i(TAG, "signOut -> $it")
            }
        }
            .onSuccess { FeedbackTelemetry.clearAccount() }
            .onFailure {
                // On failure, the telemetry account is still cleared, as on success, so feedback
                // no longer carries the old user.
                NBCLog.e(TAG, "signOut -> $it", it)
                recordBedrockError("signOut", it)
                FeedbackTelemetry.clearAccount()
            }
            .getOrNull()
    }

    /**
     * Rebuilt wholesale by each updateCookieState call and returned as-is by getCookieState; it is
     * null until the first call.
     */
    private var _cookieState: CookieState? = null

    /** Forgets the signed-out user's profile, subscription and cookies. */
    private suspend fun clearUserState() {
        mutex.withLock { cachedProfile = null }
        setSubscribed(false)
        _subscribedState.value = SubscriptionStatus.NotSubscribed
        updateCookieState(null, null)
    }

    /** A new access token: the cookie state takes it up with the current session. */
    private fun userTokenRetrieved() = updateCookieState()

    override fun getCookieState(): CookieState? = _cookieState

    override fun getLastHttpErrorException(): HttpErrorException? = lastHttpErrorException

    override fun isSubscribed(): Boolean = _isSubscribed.value

    /**
     * Updates the subscription status and notifies all observers.
     *
     * @param newIsSubscribed The new subscription status (true = subscribed, false = not subscribed).
     */
    private fun setSubscribed(newIsSubscribed: Boolean) {
        _isSubscribed.value = newIsSubscribed
    }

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

    /**
     * Defaults read the eagerly shared session and token values, so a call with no arguments
     * snapshots the current state. clearUserState passes two nulls explicitly. The subscribed flag
     * is true only for a non-null session whose isSubscribed() is true, and the log shows only the
     * first 10 characters of the token.
     */
    internal fun updateCookieState(
        session: UserSession? = sessionState.value,
        accessToken: String? = accessTokenState.value,
    ) {
        NBCLog.w("ACCESS_TOKEN", "Collected accessToken: ${accessToken?.take(10)}, session: $session")
        _cookieState = CookieState(
            session != null && session.isSubscribed(),
            accessToken,
            session?.sessionCookie,
            session?.edgeEntitlements
        )
    }

    /**
     * Returns the values of the "preferences" category, or an empty map when that category is
     * missing. After the final failure, the error is recorded and an empty map is returned instead
     * of throwing.
     */
    override suspend fun getPreferences(): Map<String, Any?> {
        return runCatching {
            lastHttpErrorException = null
            var attempt = 0
            var result: Result<Map<String, Any?>>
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
                    // Waits 200 ms after the first failure, then 400 and 600 ms. A fourth failure
                    // ends the loop, since attempt has reached 3, so there are at most four calls
                    // and 1.2 s of waiting.
                    delay(((attempt + 1L) * 200L).toDuration(DurationUnit.MILLISECONDS))
                    attempt++
                }
            } while (shouldRetry)
            // Throws the last failure into the outer runCatching, which records it and turns it
            // into an empty map.
            result.getOrThrow()
        }
            .onFailure { recordBedrockError("getPreferences", it) }
            .getOrNull() ?: emptyMap()
    }

    /**
     * The latest session seen by observeUserSession; getUserSession exposes it read-only.
     */
    private val _userSession = MutableStateFlow<UserSession?>(null)

    /**
     * Collects the session-profile flow with a forced profile update. Each emission updates
     * _userSession, the subscribed flag, subscribedState and the telemetry account.
     */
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
                    // The flag is set before the update below because that update reads it back
                    // through isSubscribed().
                    setSubscribed(session != null && session.isSubscribed())
                    _subscribedState.update {
                        if (isSubscribed()) SubscriptionStatus.Subscribed
                        else SubscriptionStatus.NotSubscribed
                    }
                    // With both a session and a profile, the telemetry account is filled in. With
                    // no session, it is cleared. A session without a profile leaves telemetry as
                    // it was.
                    if (session != null && profile != null) {
                        FeedbackTelemetry.updateAccount(
                            email = profile.email,
                            userId = session.bedrockUser.userId,
                            accountService = "Example Reader",
                            isSubscriber = session.isSubscribed()
                        )
                    } else if (session == null) {
                        FeedbackTelemetry.clearAccount()
                    }
                }
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            NBCLog.d("SESSION", "Session Coroutine Cancellation exception")
            throw e // Always rethrow CancellationException to respect coroutine cancellation
        } catch (e: Exception) {
            // Catches other failures so they don't propagate uncaught.
            NBCLog.d("ACCESS_TOKEN",  "Other exception while collecting session/profile", e)
            recordBedrockError("getProfileFlow", e)
        }
    }

    /**
     * True when the throwable, or only its direct cause, is UnknownHostException,
     * NoInternetException or SocketTimeoutException. Deeper causes are not inspected.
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
        // runCatching is inline, so the return false on a missing user leaves refreshEntitlements
        // at once. It skips both the retry loop and the fold.
        val result = runCatching {
            val user = client.getUser() ?: return false
            var attempt = 0
            var entitlementResult: Result<RefreshTokenResponse> = Result.failure(Exception())
            // With REFRESH_ENTITLEMENTS_RETRY_ATTEMPTS at 3, this makes at most four calls. A
            // success breaks out with entitlementResult holding the response.
            while (attempt <= REFRESH_ENTITLEMENTS_RETRY_ATTEMPTS) {
                entitlementResult = runCatching {
                    NBCLog.v("ACCESS_TOKEN",  "Refreshing entitlements for userId: ${user.userId}")
                    client.refreshEntitlements().getOrThrow()
                }
                if (entitlementResult.isSuccess) break
                NBCLog.w("ACCESS_TOKEN",  "refreshEntitlements attempt $attempt, result: $entitlementResult")
                val error = entitlementResult.exceptionOrNull()
                // Stop when retries are used up, when the session has expired, or when an
                // HttpErrorException says it is not retryable; any other failure is retried.
                if (!(attempt < REFRESH_ENTITLEMENTS_RETRY_ATTEMPTS && error !is SessionExpiredException &&
                        (error !is HttpErrorException || error.retry))) break
                // The delay grows linearly: 200 ms after attempt 0, then 400 ms and 600 ms.
                delay((REFRESH_ENTITLEMENTS_RETRY_BASE_DELAY_MS * (attempt + 1)).toDuration(DurationUnit.MILLISECONDS))
                attempt++
            }
            // Throws the last failure into the surrounding runCatching, so the fold below sees it
            // as a failure.
            entitlementResult.getOrThrow()
        }
        // Success yields resp.success, which can itself be false. Any failure yields false after
        // posting events: a session expiry posts SessionExpiredEvent, and other errors post
        // TokenExceptionEvent unless they are network errors.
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
                        // Counts as a network error when the error or its direct cause is
                        // UnknownHostException or NoInternetException. Such errors are recorded
                        // but post no TokenExceptionEvent.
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
     * Reads only the first session the flow yields. A blank value is reported as null, the same as
     * a missing one.
     */
    override suspend fun currentEdgeEntitlements(): String? =
        client.sessionFlow.firstOrNull()?.edgeEntitlements?.takeIf { it.isNotBlank() }

    /**
     * A null or empty token is returned unchanged. A valid token is returned as-is, and an expired
     * one is replaced by refreshAccessToken's result, which is null on failure. If the expiry
     * check itself throws, the result is null; cancellation is rethrown.
     */
    override suspend fun ensureValidAccessToken(accessToken: String?): String? {
        if (accessToken.isNullOrEmpty()) return accessToken

        return try {
            if (client.isAccessTokenExpired(accessToken)) {
                NBCLog.i("SUBSCRIPTIONS", "ensureValidAccessToken: token expired, requesting refresh")
                refreshAccessToken()
            } else {
                accessToken
            }
        } catch (failure: Throwable) {
            if (failure is CancellationException) throw failure
            NBCLog.w("SUBSCRIPTIONS", "ensureValidAccessToken: failed to validate token", failure)
            null
        }
    }

    /**
     * Returns the new access token, or null on any failure other than cancellation.
     */
    private suspend fun refreshAccessToken(): String? =
        try {
            val refreshResponse = client.refreshToken(Permission.DEFAULT_SCOPE).getOrThrow()
            NBCLog.i("SUBSCRIPTIONS", "refreshAccessToken: refresh requested")
            NBCLog.w("ACCESS_TOKEN", "refreshAccessToken: response received")
            refreshResponse.tokenData.accessToken
        } catch (failure: Throwable) {
            // SessionExpiredException is tested before CancellationException, so a session expiry
            // always posts SessionExpiredEvent. Network failures post nothing, and every other
            // error posts TokenExceptionEvent.
            when {
                failure is SessionExpiredException ->
                    AppModule.eventBus.post(MainActivity.SessionExpiredEvent)

                failure is CancellationException -> throw failure

                failure.cause is UnknownHostException ||
                    failure is UnknownHostException ||
                    failure.cause is NoInternetException ||
                    failure is NoInternetException ->
                    Unit // Network failures are recoverable — do not post TokenExceptionEvent

                else -> AppModule.eventBus.post(MainActivity.TokenExceptionEvent)
            }
            NBCLog.w("ACCESS_TOKEN", "refreshAccessToken: refresh request failed", failure)
            null
        }

    override fun getUserSession(): StateFlow<UserSession?> = _userSession.asStateFlow()

    override suspend fun getUser(): BedrockUser? = client.getUser()

    /**
     * Returns false and keeps the exception in lastHttpErrorException only for an
     * HttpErrorException whose code maps to AUTH_1040. Any other failure is rethrown by
     * handleFailure.
     */
    suspend fun searchForUserProfile(email: String): Boolean =
        try {
            lastHttpErrorException = null
            client.searchProfileByEmail(email).success
        } catch (failure: Throwable) {
            handleFailure(failure, ErrorCode.AUTH_1040)
        }

    /**
     * Signs in with the third argument fixed to false, and returns the response whether or not it
     * reports success. Errors are recorded and rethrown.
     */
    override suspend fun signIn(
        email: String,
        password: String,
    ): SignInResponse =
        try {
            lastHttpErrorException = null
            val loginResponse = client.signIn(email, password, false)
            if (loginResponse.success) {
                // The client's refreshEntitlements is called directly here, not this class's
                // retrying version, and is awaited before reconciliation starts in the background.
                client.refreshEntitlements()
                // Reconcile the saved ZIP code in the background after sign-in.
                scope.launch { reconcileZipCode() }
            }
            loginResponse
        } catch (failure: Throwable) {
            recordBedrockError("signIn", failure)
            throw failure
        }

    /**
     * On success, entitlements are refreshed and the zip code reconciled in the background, as in
     * signIn. Failures are recorded and rethrown by getOrThrow.
     */
    override suspend fun socialSignIn(
        email: String,
        firstName: String,
        lastName: String,
        platform: String,
        idToken: String,
    ): SocialSignInResponse = runCatching {
        lastHttpErrorException = null
        val response = client.socialSignInForClient(
            SocialSignInRequestData(
                firstName = firstName,
                lastName = lastName,
                platform = platform,
                idToken = idToken,
                email = email,
            ),
        )
        if (response.success) {
            client.refreshEntitlements()
            scope.launch { reconcileZipCode() }
        }
        response
    }.onFailure { recordBedrockError("socialSignIn", it) }.getOrThrow()

    /**
     * Registers through the one-time-code flow with a fixed third form field. Failures are
     * recorded and then rethrown.
     */
    override suspend fun createAccount(email: String, password: String): OTPRegisterResponse =
        runCatching {
            lastHttpErrorException = null
            client.registerOTPEnabled(
                OTPRegisterForm(email, password, "default-Android"),
            )
        }.onFailure { recordBedrockError("createAccount", it) }.getOrThrow()

    /**
     * Returns the success flag of the code request. Failures are recorded and rethrown.
     */
    override suspend fun requestPasscode(email: String): Boolean = runCatching {
        lastHttpErrorException = null
        val response = client.requestOneTimeCode(email)
        NBCLog.i(TAG, "requestPasscode[$email] -> $response")
        response.success
    }.onFailure { recordBedrockError("requestPasscode", it) }.getOrThrow()

    /**
     * A successful verification starts zip reconciliation in the background; the response is
     * returned either way.
     */
    override suspend fun verifyPasscode(email: String, passcode: String): OTPVerifyResponse =
        runCatching {
            lastHttpErrorException = null
            val response = client.verifyOneTimeCode(email, passcode)
            if (response.success) {
                scope.launch { reconcileZipCode() }
            }
            response
        }.onFailure { recordBedrockError("verifyPasscode", it) }.getOrThrow()

    /**
     * Every failure is recorded first. handleFailure then returns false for an AUTH_1040
     * HttpErrorException and rethrows anything else.
     */
    override suspend fun forgotPassword(email: String): Boolean = try {
        lastHttpErrorException = null
        val result = client.forgotPassword(email).getOrThrow()
        result.success
    } catch (throwable: Throwable) {
        recordBedrockError("forgotPassword", throwable)
        handleFailure(throwable, ErrorCode.AUTH_1040)
    }

    /**
     * Returns an empty list when no user is signed in, when the response is not successful, or
     * after the final failure. The caller can tell these cases apart only through
     * lastHttpErrorException.
     */
    override suspend fun getUserSubscriptions(): List<SubscriptionData> {
        // Skip API call if there's no user session
        if (getUser() == null) {
            NBCLog.w(SUBSCRIPTION_LOG_TAG, "getUserSubscriptions: No user session found")
            return emptyList()
        }
        lastHttpErrorException = null

        var attempt = 0
        while (true) {
            val result = runCatching {
                client.getUserSubscriptions()
            }

            // The return inside onSuccess is non-local and leaves getUserSubscriptions.
            // return@onFailure only ends the lambda, so the while loop tries again.
            result.onSuccess { response ->
                return if (response.success) response.data else emptyList()
            }.onFailure { throwable ->

                // Retry up to three times with a growing delay unless the server marks the error as not retryable
                if (attempt < 3 && (throwable !is HttpErrorException || throwable.retry)) {
                    // Waits 200, 400 and then 600 ms between the four possible calls.
                    delay(200L * (attempt + 1))
                    attempt++

                    return@onFailure
                } else {
                    recordBedrockError("getUserSubscriptions", throwable)
                    // The exception is kept only when no retry is left, so
                    // getLastHttpErrorException then reflects the final failure.
                    if (throwable is HttpErrorException) lastHttpErrorException = throwable
                    return emptyList()
                }
            }
        }
    }

    /**
     * Returns the server's success flag. Failures are recorded and rethrown.
     */
    override suspend fun updateProfile(properties: Map<String, Any>): Boolean = try {
        lastHttpErrorException = null
        // Each key is matched against the value of a ProfileField entry, and a key that matches
        // none is dropped. Values are sent as toString(), so 42 becomes "42".
        val response = client.updateProfile(properties.mapNotNull { (key, value) -> ProfileField.entries.find { it.value == key }?.let { it to value.toString() } }.toMap())
        response.success
    } catch (throwable : Throwable){
        recordBedrockError("updateProfile", throwable)
        throw throwable
    }

    /**
     * Unwraps the client's Result with getOrThrow, so a failed Result is recorded and rethrown
     * like a thrown exception.
     */
    override suspend fun updatePassword(
        email: String,
        oldPassword: String,
        newPassword: String
    ): Boolean = try {
        lastHttpErrorException = null
        val response = client.updatePassword(email, oldPassword, newPassword).getOrThrow()
        response.success
    } catch (throwable : Throwable){
        recordBedrockError("updatePassword", throwable)
        throw throwable
    }

    /**
     * Changes the email with the current password, recording and rethrowing any failure.
     */
    override suspend fun updateEmail(
        oldEmail: String,
        newEmail: String,
        password: String
    ): Boolean = try {
        lastHttpErrorException = null
        val updateEmailForm = UpdateEmailForm(
            newEmail = newEmail,
            oldEmail = oldEmail,
            password = password
        )
        val response = client.updateEmail(updateEmailForm).getOrThrow()
        response.success
    } catch (throwable : Throwable){
        recordBedrockError("updateEmail", throwable)
        throw throwable
    }

    /**
     * The code-based variant of updateEmail: it returns the success flag, and failures are
     * recorded and rethrown.
     */
    override suspend fun updateEmailWithCode(
        oldEmail: String,
        newEmail: String,
        passcode: String
    ): Boolean {
        return runCatching {
            // Forget the error of the previous call before a new one
            lastHttpErrorException = null
            client.updateEmailWithCode(
                UpdateEmailWithCodeForm(
                    newEmail = newEmail,
                    oldEmail = oldEmail,
                    passcode = passcode
                )
            ).success
        }.onFailure { error ->
            recordBedrockError("updateEmailWithCode", error)
        }.getOrThrow()
    }

    /**
     * Returns the subscribed newsletter list from the response. Failures are recorded and
     * rethrown, unlike updateNewsletters, which returns false.
     */
    override suspend fun getNewsletters(): List<String>? {
        return runCatching {
            lastHttpErrorException = null
            client.getNewsletters().data.subscriptions
        }.onFailure { error ->
            recordBedrockError("getNewsletters", error)
        }.getOrThrow()
    }

    /**
     * Returns false instead of throwing when the call fails.
     */
    override suspend fun updateNewsletters(newsletters: Map<String, Boolean>): Boolean {
        return runCatching {
            lastHttpErrorException = null
            client.updateNewsletter(UpdateNewsletterForm(newsletters))
        }.fold(
            onSuccess = { response -> response.success },
            onFailure = { error ->
                recordBedrockError("updateNewsletters", error)
                false
            }
        )
    }

    /**
     * Writes the given map into the "preferences" category. A failed Result is retried after 200,
     * 400 and 600 ms unless an HttpErrorException says not to, and the final failure becomes
     * false.
     */
    override suspend fun updatePreferences(preferences: Map<String, String>): Boolean {

        val result = runCatching {
            lastHttpErrorException = null
            val formData = UpdatePreferencesData("preferences", preferences)
            // Retry up to 3 times with a growing delay, unless the server marks the error as not retryable
            var attempt = 0
            var response: Result<MessageResponse>
            do {
                var shouldRetry = false
                // The client reports failure through the returned Result. An exception thrown by
                // this call instead skips the retry loop and goes straight to the outer
                // runCatching, which gives false.
                response = client.updatePreferences(formData)
                if (response.isFailure) {
                    val error = response.exceptionOrNull()
                    if (attempt < 3 && (error !is HttpErrorException || error.retry)) {
                        delay(((attempt + 1L) * 200L).milliseconds)
                        shouldRetry = true
                        attempt++
                    }
                }
            } while (shouldRetry)
            response.getOrThrow()
        }
        return result.fold(
            onSuccess = { it.success },
            onFailure = {
                recordBedrockError("updatePreferences", it)
                false
            }
        )
    }

    /**
     * The local value is stored right away. The remote save runs later in the scope, under
     * zipReconcileMutex, and only when a user is signed in.
     */
    override fun updateZipCode(zipCode: String) {
        UserConfigs.setUserZipCode(zipCode)
        scope.launch {
            zipReconcileMutex.withLock {
                val profile = client.getUser()
            if (profile != null) {
                    saveZipCodeToBedrock(zipCode)
                }
            }
        }
    }

    // Save location to Bedrock (with retry)
     private suspend fun saveZipCodeToBedrock(zipCode: String) {
        // Delegates to updatePreferences, which retries and reports failure as false without
        // throwing.
        updatePreferences(preferences = mapOf("zipcode" to zipCode))
    }

  /**
   * Returns the success flag, or false after recording and logging any failure.
   */
  override suspend fun deleteProfileWithOneTimeCode(email: String, passcode: String): Boolean {
      val result = runCatching {
          lastHttpErrorException = null
          val formData = DeleteProfileWithOneTimeCodeForm(
              email = email,
              oneTimeCode = passcode,
          )
          client.deleteProfileWithOneTimeCode(formData = formData)
      }
      return result.fold(
          onSuccess = { it.success },
          onFailure = { error ->
              recordBedrockError("deleteProfileWithOneTimeCode", error)
              NBCLog.e("SUBSCRIPTIONS","deleteProfileWithOneTimeCode -> ${error}")
              false
          }
      )
  }

    /**
     * Posts the purchase receipt with an entitlement refresh. It gives Result.success with the
     * server's flag, or a failure after at most four attempts.
     */
    override suspend fun awaitSubmitReceipt(
        purchase: Purchase
    ): Result<Boolean> {
        crashManager.log("BedrockRepository::submitReceipt")
        lastHttpErrorException = null

        val session = client.sessionFlow.firstOrNull()
        val productId = purchase.products.firstOrNull()
        val orderId = purchase.orderId

        // Without a session, a product id or an order id, it fails at once. No request is made,
        // and the failure is neither reported through handleSubmitReceiptError nor passed to
        // recordBedrockError.
        if (session == null || productId.isNullOrEmpty() || orderId.isNullOrEmpty()) {
            val missingFields = buildList {
                if (session == null) add("session")
                if (productId.isNullOrEmpty()) add("productId")
                if (orderId.isNullOrEmpty()) add("orderId")
            }
            val missing = missingFields.joinToString()
            NBCLog.w("SUBSCRIPTIONS", "submitReceipt: Missing required purchase context: $missing")
            crashManager.log("submitReceipt: Missing required purchase context: $missing")
            return Result.failure(Exception("Unable to verify your purchase. Please try again."))
        }

        // Account and profile identifiers come from the purchase when present, otherwise from the
        // session user id and SubscriptionManager.profileId.
        val receipt = purchase.run {
            toPostPaymentReceipt(
                obfuscatedAccountId = accountIdentifiers?.obfuscatedAccountId ?: session.bedrockUser.userId,
                obfuscatedProfileId = accountIdentifiers?.obfuscatedProfileId ?: SubscriptionManager.profileId
            )
        }

        NBCLog.i("SUBSCRIPTIONS", "submitReceipt: $receipt")

        var attempts = 0
        var result: Result<PostPaymentReceiptResponse>
        var retry: Boolean
        // Any failure retries up to three times after 200, 400 and 600 ms, except an
        // HttpErrorException whose retry flag is false. In that case the loop ends at once.
        do {
            retry = false
            result = runCatching {
                client.postPaymentReceipt(
                    receipt = receipt,
                    refreshEntitlements = true
                )
            }

            if (result.isFailure) {
                val error = result.exceptionOrNull()
                val reason = error?.let { "${it::class.java.simpleName}: ${it.message}" }
                val attemptNumber = attempts + 1

                crashManager.log("BedrockRepository::submitReceipt failure on attempt $attemptNumber: $reason")
                NBCLog.e("SUBSCRIPTIONS", "submitReceipt attempt $attemptNumber failed: $reason")

                // At most three retries, each one waiting a little longer than the last
                val shouldRetry = when (error) {
                    is HttpErrorException -> error.retry && attempts < 3
                    else -> attempts < 3
                }

                if (shouldRetry) {
                    delay(((attempts + 1L) * 200L).toDuration(DurationUnit.MILLISECONDS))
                    retry = true
                    attempts++
                }
            }
        } while (retry)

        // handleSubmitReceiptError already reports a non-fatal with the purchase details, so
        // recordBedrockError runs with report = false. The failure is written to telemetry only
        // and is not reported twice.
        return result.map { it.success }.onFailure { e ->
            handleSubmitReceiptError(e,
                productId,
                purchase.purchaseToken,
                purchase.orderId ?: "",
                e.message ?: "Failed to submit receipt to Bedrock",
                bedrockEnvPreference.bedrockEnvKey)
            recordBedrockError("submitReceipt", e, report = false)
        }
    }

    /**
     * Builds string parameters from the purchase and environment, wraps the original error in a
     * new Exception and reports it as a non-fatal with those parameters attached.
     */
    private fun handleSubmitReceiptError(
        original: Throwable,
        productId: String,
        purchaseToken: String,
        orderId: String,
        errorDescription: String,
        environment: BedrockEnvKey,
    ) {
        val data = mapOf(
            "type" to "SubmitReceiptError",
            "productId" to productId,
            "orderId" to orderId,
            "purchaseToken" to purchaseToken,
            "description" to errorDescription,
            "environment" to environment.value
        )

        // Keeps the original throwable as the cause, so the report still carries its type and
        // stack trace.
        val wrapped = Exception("SubmitReceiptError: $errorDescription", original)

        NBCLog.e("SUBSCRIPTIONS", "handleSubmitReceiptError -> $data")

        crashManager.reportNonFatalWithParams(
            t = wrapped,
            context = "SubmitReceiptError",
            init = { data.forEach { (name, value) -> putString(name, value) } }
        )
    }

    /**
     * Returns false for an HttpErrorException whose mapped ErrorCode is one of errorCodes, and
     * stores it in lastHttpErrorException. Every other failure is rethrown, so callers only get
     * false for errors they listed.
     */
    private fun handleFailure(failure: Throwable, vararg errorCodes: ErrorCode): Boolean {
        NBCLog.e("SUBSCRIPTIONS", "handleFailure", failure)
        return when (failure) {
            is HttpErrorException -> {
                val errorCode = ErrorCode.from(failure.internalCode)
                val userMessage = failure.userMessage
                val developerMessage = failure.apiMessage
                NBCLog.e("SUBSCRIPTIONS", "handleFailure -> $errorCode, userMessage: $userMessage, apiMessage: $developerMessage")
                if (errorCode in errorCodes) {
                    lastHttpErrorException = failure
                    false
                } else {
                    throw failure
                }
            }

            else -> throw failure
        }
    }

    /**
     * Rethrows cancellation before doing anything else. Otherwise it writes the failure as the
     * last error in feedback telemetry and, when report is true, sends a non-fatal tagged with the
     * function name.
     */
    internal fun recordBedrockError(functionName: String, t: Throwable, report: Boolean = true) {
        if (t is CancellationException) throw t

        val bedrockException = t as? BedrockException

        // Takes the first non-blank of userMessage and apiMessage, then the throwable's message,
        // then "". A BedrockException with a blank userMessage and apiMessage "Not found" records
        // "Not found".
        val userMessage = bedrockException?.userMessage?.ifBlank { null }
            ?: bedrockException?.apiMessage?.ifBlank { null }
            ?: t.message
            ?: ""

        FeedbackTelemetry.recordLastError(
            requestName = functionName,
            userMessage = userMessage,
            underlyingMessage = t.cause?.message ?: "",
            timestamp = FeedbackTelemetry.nowIso8601(),
            traceId = bedrockException?.traceId ?: "",
            code = bedrockException?.internalCode ?: ""
        )

        // Callers that report the error themselves, such as awaitSubmitReceipt, pass report =
        // false so only telemetry is written.
        if (report) {
            crashManager.reportNonfatal(t, "BedrockRepository::$functionName")
        }
    }

    /**
     * Delegates to a deprecated client method; the suppression keeps the deprecation warning out
     * of this file.
     */
    @Suppress("DEPRECATION")
    override suspend fun getRefreshTokenState() = client.getRefreshTokenState()

    companion object {
        private const val TAG = "SUBSCRIPTIONS"
        // Counts retries, not calls: 3 allows four calls in refreshEntitlements, spaced by
        // multiples of the base delay below.
        private const val REFRESH_ENTITLEMENTS_RETRY_ATTEMPTS = 3
        private const val REFRESH_ENTITLEMENTS_RETRY_BASE_DELAY_MS = 200L
        private const val SUBSCRIPTION_LOG_TAG = "SUBSCRIPTIONS"
    }
}
