/*
 * Exposes the session as a Flow plus suspending one-shot reads; the user, user id and refresh
 * state may each come back null.
 */
package com.dalvolia.bedrock.v4.session

import kotlinx.coroutines.flow.Flow

/**
 * Read-only session view exposed to services.
 */
interface SessionAwareService {
    val sessionFlow: Flow<UserSession?>

    suspend fun getRefreshTokenState(): RefreshTokenState?

    suspend fun isAuthTokenExpired(): Boolean

    suspend fun getUserId(): String?

    suspend fun getUser(): BedrockUser?
}
