package com.dalvolia.bedrock.v4.client.authentication

import com.dalvolia.bedrock.v4.client.authentication.model.Permission
import com.dalvolia.bedrock.v4.client.authentication.model.RefreshTokenResponse
import kotlinx.coroutines.flow.Flow

/**
 * Tracks access tokens; refreshToken suspends and yields the refreshed token data.
 */
interface TokenRefreshService {
    fun isAccessTokenExpired(accessToken: String): Boolean

    /**
     * Flow of access-token state; collectors observe changes rather than polling.
     */
    val accessTokenState: Flow<String?>

    suspend fun refreshToken(permission: Permission): Result<RefreshTokenResponse>
}
