package com.cylara.composables.subscriptions.repositories

import com.dalvolia.bedrock.v4.client.BedrockClientContract
import com.dalvolia.bedrock.v4.client.profile.model.GetProfileResponse
import com.dalvolia.bedrock.v4.core.failure.HttpErrorException
import com.cylara.model.structures.BedrockEnvPreference
import com.cylara.utils.UserConfigs
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class BedrockRepositoryImpl(
    private val bedrockEnvPreference: BedrockEnvPreference,
    private val client: BedrockClientContract
) : BedrockRepository, KoinComponent {

    private var cookieState: CookieState? = null

    @Volatile
    internal var cachedProfile: GetProfileResponse.Data? = null

    private val crashManager: CrashManager by inject()
    private var lastHttpErrorException : HttpErrorException? = null
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the other collectors.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val userSession = MutableStateFlow<UserSession?>(null)
    private val accessToken = client.accessTokenState.distinctUntilChanged()
    private val isSubscribed = MutableStateFlow(false)
    private val _subscribedState = MutableStateFlow<SubscriptionStatus>(SubscriptionStatus.Unknown)
    val subscribedState: StateFlow<SubscriptionStatus> = _subscribedState.asStateFlow()
    private val accountStatus = client.sessionFlow
        .map { session ->
            when (session) {
                is SessionState.Authenticated -> AccountStatus.VERIFIED
                is SessionState.Guest -> AccountStatus.GUEST
                is SessionState.LoggedOut -> AccountStatus.LOGGED_OUT
                else -> null
            }
        }
        .distinctUntilChanged()
        .stateIn(scope, SharingStarted.WhileSubscribed(5000), AccountStatus.UNKNOWN)

    // Signals that zip code reconciliation has updated or saved the zip code.
    // replay=1 so a collector that subscribes after the update still catches it.
    private val _zipReconciled = MutableSharedFlow<Unit>(replay = 1)
    override val zipReconciled: SharedFlow<Unit> = _zipReconciled.asSharedFlow()

    private val mutex = Mutex()
    private val zipReconcileMutex = Mutex()

    /**
     * State indicating the current bedrock access token
     */
    private val accessTokenState = client.accessTokenState
        .stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * Eager sharing keeps the session collected for the repository's lifetime, unlike
     * accountStatus, which stops 5 seconds after its last subscriber leaves.
     */
    private val sessionState = client.sessionFlow
        .stateIn(scope, SharingStarted.Eagerly, null)

    init {
        scope.launch {
            sessionState.collect { state ->
                when (state) {
                    is SessionState.LoggedOut -> {
                        clearUserState()
                    }

                    else -> {}
                }
            }
        }
        // A null token clears user state; any non-null token starts the token-retrieved handling.
        scope.launch {
            accessTokenState.collect { value ->
                if (value == null) {
                    clearUserState()
                } else {
                    userTokenRetrieved()
                }
            }
        }

        // Order matters: entitlements first, then the zip check, and session observation last, all
        // in one coroutine.
        scope.launch {
            refreshEntitlements()
            reconcileZipCode()
            observeUserSession()
        }
    }

    override fun getUserSessionProfileAsFlow(
        forceProfileUpdate: Boolean
    ): Flow<UserSessionProfile?> {
        var forceUpdate = forceProfileUpdate
        // The flag is captured by this one flow, so only the first Authenticated emission after
        // collection starts skips the cache; later emissions reuse cachedProfile when it is set.
        return client.sessionFlow.map { state ->
            when (state) {
                is SessionState.Authenticated -> {
                    val profile = cachedProfile
                    if (profile != null && !forceUpdate) {
                        state.user.asUserProfile(profile)
                    } else {
                        // Cleared before building the profile so a forced refresh happens once per
                        // returned flow, not on every session emission.
                        forceUpdate = false
                        state.user.asUserProfile()
                    }
                }

                is SessionState.Guest ->
                    userProfile {
                        status = AccountStatus.GUEST
                        email = ""
                        name = ""
                        id = ""
                        deviceId = state.deviceId
                    }

                is SessionState.LoggedOut -> null

                else -> null
            }
        }
    }
    private suspend fun reconcileZipCode() {
        // Serialises reconciliation so two runs cannot read and write the zip code at the same
        // time.
        zipReconcileMutex.withLock {
            runCatching {
                // Without a user there is no profile to compare against, so the whole step is
                // skipped quietly.
                val user = client.getUser() ?: return@withLock
                val localZip = UserConfigs.userZipCode
                val bedrockZip = (getPreferences()["zipcode"] as String?).orEmpty()

                when {
                    // Nothing is stored anywhere, so there is nothing to reconcile and no signal
                    // is emitted.
                    localZip.isEmpty() && bedrockZip.isEmpty() -> return@withLock
                    // A non-empty server value wins over the local one; the local zip is only
                    // pushed up when the server has none.
                    bedrockZip.isNotEmpty() -> {
                        if (localZip != bedrockZip) {
                            UserConfigs.userZipCode = bedrockZip
                        } else {
                            // Values already match, so collectors are not notified of a change
                            // that did not happen.
                            return@withLock
                        }
                    }
                    else -> saveZipCodeToBedrock(localZip)
                }
                // Reached only when the local zip was overwritten or the local zip was sent to the
                // server; replay lets late collectors still see it.
                _zipReconciled.emit(Unit)
            }.onFailure { error ->
                if (error is CancellationException) throw error
                recordBedrockError("reconcileZipCode", error)
            }
        }
    }

}
