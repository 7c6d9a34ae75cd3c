/*
 * Keeps the user and client session by passing every read and write to a SessionContract, which by
 * default is built from the given Settings and CoroutineScope. Writes run inside mutateSession or
 * mutateSessionSuspend blocks that set fields on the session. Token and cookie reads return an
 * empty string when nothing is stored. Session and access-token updates reach callers through
 * flows.
 */
package com.dalvolia.bedrock.v4.session

import com.dalvolia.bedrock.v4.config.ConfigurationProperties
import com.russhwolf.settings.Settings
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * A class for managing the current user and client session.
 */
internal class SessionManager(
    settings: Settings,
    scope: CoroutineScope,
    private val sessionHandler: SessionContract = SessionHandler.Builder.createSessionHandler(
        settings = settings, scope = scope
    )
) : SessionManagerContract {

    /**
     * Reads the system clock on every call, so each expiry check uses the current moment.
     */
    private fun getTimeNow(): Instant = Clock.System.now()

    override fun storeClientAuth(clientToken: String, expiration: Instant) {
        sessionHandler.mutateSession {
            authToken = clientToken
            authTokenExp = expiration
        }
    }

    /**
     * Runs the caller's block on a fresh LoginMutator first and only then opens the session
     * mutation.
     */
    override suspend fun storeUserSession(function: LoginMutator.() -> Unit) {
        val mutator = LoginMutator().apply(function)

        // Only non-null values are copied, so fields the block never set keep their stored values
        // instead of being cleared.
        sessionHandler.mutateSessionSuspend {
            //Only set the value if it is not null
            mutator.getUserId()?.let { userId = it }
            mutator.getEmail()?.let { email = it }
            mutator.getPlatform()?.let { platform = it }
            mutator.getAccessToken()?.let { userReadAccessToken = it }
            mutator.getCookie()?.let { cookie = it }
            mutator.getFirstname()?.let { firstname = it }
            mutator.getLastname()?.let { lastname = it }
            mutator.isEmailVerified()?.let { isEmailVerified = it }
            mutator.getUserSession()?.let { userSession = it }
        }
    }

    override suspend fun getAuthToken(): String {
        // A missing token comes back as an empty string, not null.
        return sessionHandler.getAuthToken() ?: ""
    }

    override suspend fun getUserReadAccessToken(): String {
        return sessionHandler.getUserReadAccessToken() ?: ""
    }

    /**
     * Uses >=, so a token whose expiry equals the current instant already counts as expired.
     */
    override suspend fun isAuthTokenExpired() = getTimeNow() >= sessionHandler.getAuthTokenExp()

    /**
     * Consecutive equal sessions are dropped, so collectors get a value only when it differs from
     * the one before.
     */
    override val sessionFlow: Flow<UserSession?>
        get() = sessionHandler
            .sessionFlow
            .distinctUntilChanged()

    override suspend fun getUserId() = sessionHandler.getUserId()

    override fun invalidateSession() {
        sessionHandler.invalidate()
    }

    override suspend fun invalidateUserSession() {
        sessionHandler.logoutUser()
    }

    override suspend fun storeConfigProperties(properties: ConfigurationProperties) {
        sessionHandler.storeConfigProperties(properties)
    }

    override fun withConfigProperties(block: (ConfigurationProperties) -> Unit) =
        sessionHandler.withConfigProperties(block)

    override suspend fun getSessionCookie(): String = sessionHandler.getCookie() ?: ""

    override suspend fun getSession() = sessionHandler.getUserSession()

    override suspend fun getUser() = sessionHandler.getUser()

    /**
     * Failures become null, except CancellationException, which is rethrown so coroutine
     * cancellation still propagates and is not swallowed.
     */
    override suspend fun getRefreshTokenState(): RefreshTokenState? {
        return sessionHandler.getRefreshTokenState()
            .onFailure {
                if (it is CancellationException) {
                    throw it
                }
            }.getOrNull()
    }

    override val accessToken: Flow<String?>
        get() = sessionHandler.accessToken
}
