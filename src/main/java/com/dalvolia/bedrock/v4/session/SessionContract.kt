/*
 * Internal session store: it reads the user, ids, tokens and cookie through suspend calls or
 * flows, and changes the session through SessionMutator lambdas, with both a suspending and a
 * blocking-free form.
 */
package com.dalvolia.bedrock.v4.session

import com.dalvolia.bedrock.v4.config.ConfigurationProperties
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.Instant

internal interface SessionContract {
    suspend fun getUser(): BedrockUser?

    suspend fun getUserId(): String?

    suspend fun getUserReadAccessToken(): String?

    suspend fun getCookie(): String?

    suspend fun getRefreshTokenState(): Result<RefreshTokenState>

    val accessToken: Flow<String?>

    val sessionFlow: Flow<UserSession?>

    suspend fun storeConfigProperties(properties: ConfigurationProperties)

    suspend fun getAuthToken(): String?

    suspend fun getAuthTokenExp(): Instant

    suspend fun getUserSession(): UserSession?

    suspend fun mutateSessionSuspend(mutator: SessionMutator.() -> Unit)

    /**
     * The same SessionMutator receiver lambda as mutateSessionSuspend, but callable outside a
     * coroutine.
     */
    fun mutateSession(mutator: SessionMutator.() -> Unit)

    fun invalidate()

    suspend fun logoutUser()

    /**
     * Hands the ConfigurationProperties to a callback instead of returning them.
     */
    fun withConfigProperties(block: (ConfigurationProperties) -> Unit)
}
