package com.dalvolia.bedrock.v4.core

import com.dalvolia.bedrock.v4.client.authentication.model.Permission
import com.dalvolia.bedrock.v4.client.authentication.model.RefreshTokenResponse
import com.dalvolia.bedrock.v4.model.AuthTokenResponse
import io.ktor.client.HttpClient

/**
 * Main interface for providing authentication functionality for HTTP clients.
 * This interface defines the contract for token refresh and client authorization mechanisms.
 */
internal interface HttpClientAuthenticator {
    /**
     * Refreshes the authentication token for protected operations.
     * This method attempts to obtain a new access token using the configured authentication provider.
     *
     * @param permission The scope for which the token should be refreshed.
     * @param client The [HttpClient] instance that will be used for the token refresh operation.
     * @param shouldPersistEntitlements Whether the server should persist the entitlements; defaults to false.
     *
     * @return A [Result] containing the new [RefreshTokenResponse] if successful, or the failure.
     */
    suspend fun refreshToken(
        permission: Permission,
        client: HttpClient,
        shouldPersistEntitlements: Boolean = false
    ): Result<RefreshTokenResponse>

    /**
     * Authorizes an HTTP client with the current authentication token.
     *
     * @param client The [HttpClient] instance to be authorized.
     * @param codeProvider Produces the client secret sent with the authorization request.
     *
     * @return A [Result] containing the [AuthTokenResponse], or the failure.
     */
    suspend fun authorize(client: HttpClient, codeProvider: () -> String): Result<AuthTokenResponse>
}
