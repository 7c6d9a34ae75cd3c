/*
 * Public session manager built on SessionAwareService: unlike SessionContract, its auth token,
 * read token and cookie getters return non-null Strings, and it also stores client auth with an
 * expiry and user sessions through a LoginMutator.
 */
package com.dalvolia.bedrock.v4.session

import com.dalvolia.bedrock.v4.config.ConfigurationProperties
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.Instant

interface SessionManagerContract : SessionAwareService {
    suspend fun getAuthToken(): String

    suspend fun getUserReadAccessToken(): String

    suspend fun getSession(): UserSession?

    suspend fun storeUserSession(function: LoginMutator.() -> Unit)

    suspend fun invalidateUserSession()

    val accessToken: Flow<String?>

    suspend fun getSessionCookie(): String

    suspend fun storeConfigProperties(properties: ConfigurationProperties)

    fun storeClientAuth(clientToken: String, expiration: Instant)

    fun invalidateSession()

    fun withConfigProperties(block: (ConfigurationProperties) -> Unit)
}
