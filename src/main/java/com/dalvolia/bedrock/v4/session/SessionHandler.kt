/*
 * Keeps a user's session data (tokens, cookie, user id, expiry times, the JSON user session and
 * client configuration) in a SessionStorage and exposes it as flows and suspend getters. Batched
 * writes are collected in a SessionMutator and then written under the storage's settings mutex,
 * and the non-suspend variants launch that work in the injected scope. Reading the user session
 * decodes and checks the JSON, and a bad value schedules clearing of all session keys. The Builder
 * makes the storage from Settings, made observable and flow-based on the scope's dispatcher.
 */
package com.dalvolia.bedrock.v4.session

import com.dalvolia.bedrock.v4.client.jsonConfig
import com.dalvolia.bedrock.v4.config.ConfigurationProperties
import com.dalvolia.bedrock.v4.core.failure.SessionNotFoundException
import com.dalvolia.bedrock.v4.session.StorageKey.AUTH_TOKEN
import com.dalvolia.bedrock.v4.session.StorageKey.AUTH_TOKEN_EXP
import com.dalvolia.bedrock.v4.session.StorageKey.CLIENT_CONFIGURATION_PROPERTIES
import com.dalvolia.bedrock.v4.session.StorageKey.COOKIE
import com.dalvolia.bedrock.v4.session.StorageKey.Companion.SESSION_KEYS
import com.dalvolia.bedrock.v4.session.StorageKey.USER_ACCESS_TOKEN
import com.dalvolia.bedrock.v4.session.StorageKey.USER_ACCESS_TOKEN_EXP
import com.dalvolia.bedrock.v4.session.StorageKey.USER_ID
import com.dalvolia.bedrock.v4.session.StorageKey.USER_SESSION
import com.russhwolf.settings.Settings
import com.russhwolf.settings.coroutines.toFlowSettings
import com.russhwolf.settings.observable.makeObservable
import io.ktor.http.parseClientCookiesHeader
import java.util.concurrent.CancellationException
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.format.DateTimeComponents
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Only reachable through Builder.createSessionHandler, so every instance shares its scope with the
 * storage built there.
 */
internal class SessionHandler private constructor(
    private val scope: CoroutineScope,
    private val sessionStorage: SessionStorage,
) : SessionContract {

    override val accessToken: Flow<String?>
        get() = sessionStorage.readAsFlow(USER_ACCESS_TOKEN)

    /**
     * Each emitted value passes through transformUserSession, so an invalid stored session emits
     * null and also schedules clearing.
     */
    override val sessionFlow: Flow<UserSession?>
        get() = sessionStorage.readAsFlow(USER_SESSION).map {
            it?.transformUserSession()
        }

    /**
     * Returns before invalidation runs, and callers have no handle to await it.
     */
    override fun invalidate() {
        scope.launch { sessionStorage.invalidate() }
    }

    override suspend fun storeConfigProperties(properties: ConfigurationProperties) {
        // Stored as a JSON string, which withConfigProperties decodes later.
        sessionStorage.write(CLIENT_CONFIGURATION_PROPERTIES, Json.encodeToString(properties))
    }

    /**
     * [SessionMutator] instance mutate and then call [SessionStorage.withSettingsMutex] to write with a mutex.
     *
     * @param mutator function to invoke on the session.
     */
    override fun mutateSession(mutator: SessionMutator.() -> Unit) {
        scope.launch {
            mutateSessionSuspend(mutator)
        }
    }

    /**
     * Only non-null mutator fields are written, so leaving a field null keeps its stored value.
     * The whole batch holds the mutex, so it cannot interleave with logoutUser or the clearing in
     * transformUserSession. If one write throws, the writes before it stay and the later ones are
     * skipped.
     */
    override suspend fun mutateSessionSuspend(mutator: SessionMutator.() -> Unit) {
        SessionMutator().apply(mutator).let {
            sessionStorage.withSettingsMutex {
                runCatching {
                    it.authToken?.let { token ->
                        sessionStorage.write(AUTH_TOKEN, token)
                    }

                    it.userReadAccessToken?.let { accessToken ->
                        sessionStorage.write(USER_ACCESS_TOKEN, accessToken)
                    }

                    it.cookie?.let { cookie ->
                        sessionStorage.write(COOKIE, cookie)
                    }

                    it.userId?.let { userId ->
                        sessionStorage.write(USER_ID, userId)
                    }

                    // Expiry times are stored as epoch milliseconds, which getAuthTokenExp reads
                    // back through mapToInstant.
                    it.authTokenExp?.let { authTokenExp ->
                        sessionStorage.writeLong(AUTH_TOKEN_EXP, authTokenExp.toEpochMilliseconds())
                    }

                    it.userAccessTokenExp?.let { accessTokenExp ->
                        sessionStorage.writeLong(USER_ACCESS_TOKEN_EXP, accessTokenExp.toEpochMilliseconds())
                    }

                    it.userSession?.let { session ->
                        sessionStorage.write(USER_SESSION, Json.encodeToString(session))
                    }
                }.recover {
                    // Write failures are swallowed, cancellation is not.
                    if (it is CancellationException) throw it
                }
            }
        }
    }

    /**
     * Runs under the same mutex as mutateSessionSuspend, so a batch is never half removed.
     */
    override suspend fun logoutUser() = sessionStorage.withSettingsMutex {
        SESSION_KEYS.forEach {
            sessionStorage.remove(it)
        }
    }

    override suspend fun getAuthToken(): String? = sessionStorage.read(AUTH_TOKEN)

    /**
     * A missing value maps to Instant.DISTANT_PAST, so an absent expiry compares as earlier than
     * any real time.
     */
    override suspend fun getAuthTokenExp(): Instant = sessionStorage.readLong(AUTH_TOKEN_EXP).mapToInstant()

    override suspend fun getCookie(): String? = sessionStorage.read(COOKIE)

    override suspend fun getUserId(): String? = sessionStorage.read(USER_ID)

    override suspend fun getUserReadAccessToken(): String? = sessionStorage.read(USER_ACCESS_TOKEN)

    override suspend fun getUser(): BedrockUser? = getUserSession()?.bedrockUser

    /**
     * Failures are returned in the Result. A missing cookie becomes an empty string, which yields
     * no entries, so the Expires lookup throws SessionNotFoundException. A parse error in the date
     * is captured the same way.
     */
    override suspend fun getRefreshTokenState(): Result<RefreshTokenState> = runCatching {
        val cookie: String = getCookie() ?: ""

        val cookieHeaders = parseClientCookiesHeader(cookie)

        // The lookup uses the exact key "Expires" from the parsed cookie map.
        val tokenExpiration = cookieHeaders["Expires"] ?: throw SessionNotFoundException()

        // The value must be an RFC 1123 date, and its offset is applied when it is turned into an
        // Instant. A date before the current time gives isExpired true.
        val expiredDateTime = DateTimeComponents.Formats.RFC_1123.parse(tokenExpiration).toInstantUsingOffset()

        RefreshTokenState(
            isExpired = expiredDateTime < Clock.System.now(),
            expiryTime = expiredDateTime,
            formattedExpiryTime = tokenExpiration,
        )
    }

    override suspend fun getUserSession(): UserSession? = sessionStorage.read(USER_SESSION)?.transformUserSession()

    /**
     * The block runs later on the scope, not on the caller. It receives a default
     * ConfigurationProperties() only when nothing is stored.
     */
    override fun withConfigProperties(block: (ConfigurationProperties) -> Unit) {
        scope.launch {
            sessionStorage.read(CLIENT_CONFIGURATION_PROPERTIES)
                ?.let { Json.decodeFromString<ConfigurationProperties>(it) }
                ?.let {
                    block(it)
                } ?: block(ConfigurationProperties())
        }
    }

    private fun Long?.mapToInstant(): Instant = this?.let {
        Instant.fromEpochMilliseconds(it)
    } ?: Instant.DISTANT_PAST

    /**
     * Returns null for a missing, undecodable or incomplete session, and any such failure also
     * clears every session key in the background, including when the stored value is null, unless
     * the stored session has changed by the time the clearing runs.
     */
    private fun String?.transformUserSession(): UserSession? = runCatching {
        this?.run {
            jsonConfig.decodeFromString<UserSession>(this)
        }
    }.mapCatching {
        it?.apply {
            // A userId or sessionCookie that is blank, including whitespace only, counts as an
            // incomplete session.
            if (this.bedrockUser.userId.isBlank()) {
                throw SessionNotFoundException()
            } else if (this.sessionCookie.isBlank()) {
                throw SessionNotFoundException()
            }
        } ?: throw SessionNotFoundException()
    }.onFailure {
        // The receiver is captured here because inside launch the receiver is the coroutine scope.
        val stored = this@transformUserSession
        scope.launch {
            sessionStorage.withSettingsMutex {
                // This check keeps a session written after the failed read. For example, if "x"
                // fails to decode and a valid session is stored before this runs, the values
                // differ and nothing is removed.
                if (sessionStorage.read(USER_SESSION) == stored) {
                    SESSION_KEYS.forEach {
                        sessionStorage.remove(it)
                    }
                }
            }
        }
    }.getOrNull()

    companion object Builder {
        // Callers may pass their own storage, and the default builds one from settings.
        fun createSessionHandler(
            settings: Settings,
            scope: CoroutineScope,
            sessionStorage: SessionStorage = getSessionStorage(settings, scope),
        ): SessionContract = SessionHandler(scope, sessionStorage)

        private fun getSessionStorage(
            settings: Settings,
            scope: CoroutineScope,
        ): SessionStorage = SettingsSessionStorageImpl(
            settings = settings.makeObservable()
                .toFlowSettings(
                    scope.coroutineContext[ContinuationInterceptor] as? CoroutineDispatcher ?: Dispatchers.Default,
                ),
        )
    }
}
