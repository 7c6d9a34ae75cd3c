package com.dalvolia.bedrock.v4.client.authentication

import co.touchlab.kermit.Logger

import com.dalvolia.bedrock.v4.client.decodeJwt
import com.dalvolia.bedrock.v4.client.isExpired
import com.dalvolia.bedrock.v4.client.authentication.model.Permission
import com.dalvolia.bedrock.v4.client.authentication.model.RefreshTokenResponse
import com.dalvolia.bedrock.v4.core.Service

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

internal class TokenRefreshServiceImpl : Service(), TokenRefreshService {
    override suspend fun refreshToken(permission: Permission): Result<RefreshTokenResponse> = authenticator.refreshToken(permission, httpClient)
        .onFailure { e ->
            Logger.e(e) { "Error is: ".plus(e) }
            // A failure is logged and returned to the caller as a Result.
        }

    // Emits the current token, or null once an expired token has triggered a refresh
    override val accessTokenState: Flow<String?>
        get() = session.accessToken
            .onEach {
                // This runs for every emission, including null.
                Logger.i { "Access token updated" }
            }
            .map {
                when (it) {
                    null -> null
                    else -> when (runCatching { it.decodeJwt().isExpired() }.getOrNull()) {
                        true -> {
                            // A failed refresh is returned as a Result and maps to null.
                            refreshToken(Permission.DEFAULT_SCOPE)
                            null
                        }
                        false -> it
                        null -> null
                    }
                }
            }
            .catch { e ->
                Logger.e { "Error refreshing access token: ${e.message}" }
                // After any error, the flow emits one null and then completes, so collectors stop
                // getting updates.
                emit(null)
            }

    /**
     * Convenience function to proactively determine a token is expired without a need to wait for a 401.
     */
    override fun isAccessTokenExpired(accessToken: String): Boolean = accessToken.decodeJwt().isExpired()
}
