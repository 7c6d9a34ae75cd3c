package com.dalvolia.bedrock.v4.core

import com.dalvolia.bedrock.v4.client.authentication.model.Permission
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
     * @param scope The scope for which the token should be refreshed.
     * @param client The [HttpClient] instance that will be used for the token refresh operation.
     * @param forceRefresh Whether the refresh should be forced; defaults to false.
     *
     * @return A [Result] containing the new [AuthToken] if successful, or an [AuthenticationException] if the operation fails.
     */
    suspend fun refreshToken(
        scope: Permission?,
        client: HttpClient,
        forceRefresh: Boolean = false
    ): Result<AuthToken, AuthenticationException?>

    /**
     * Authorizes an HTTP client with the current authentication token.
     *
     * @param client The [HttpClient] instance to be authorized.
     * @param handleEvent A callback function to process events during the authorization process.
     *
     * @return A [Result] indicating success or failure of the authorization.
     */
    suspend fun authorize(client: HttpClient, handleEvent: () -> Unit): Result<AuthToken, AuthenticationException?>
}
