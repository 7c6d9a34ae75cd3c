/*
 * Builds a Ktor HTTP client that sends JSON, a user agent and optional logging, with bearer
 * authentication whose client token is kept in session and fetched through authenticator. Two send
 * interceptors are then added. The first rejects requests marked for a refresh-token check when
 * that token is missing or expired, after invalidating the session. The second applies a
 * per-request auth key and, on a 401, refreshes the access token and resends once. getAuthToken is
 * shared by the Auth plugin's loadTokens and refreshTokens, and stores each token with its expiry
 * in session.
 */
package com.dalvolia.bedrock.v4.core

import co.touchlab.kermit.Logger

import com.dalvolia.bedrock.v4.client.jsonConfig
import com.dalvolia.bedrock.v4.client.authentication.model.Permission
import com.dalvolia.bedrock.v4.config.KtorKermitLogger
import com.dalvolia.bedrock.v4.core.failure.SessionExpiredException

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.plugin
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

internal class HttpClientBuilder : Service() {

    internal fun build(params: HttpClientParams): HttpClient {
        // Passed to the HttpClient constructor, so content negotiation and the user agent apply to
        // every later config copy.
        val baseConfig: HttpClientConfig<*>.() -> Unit = {
            install(ContentNegotiation) {
                json(jsonConfig)
            }
            install(UserAgent) {
                agent = params.userAgent
            }
        }

        val httpClient =
            HttpClient(params.engine, baseConfig)
                .config {
                    this.install(Logging) {
                        // One flag drives both developmentMode and the log level; when it is off,
                        // the plugin stays installed but LogLevel.NONE silences it.
                        if (params.enableLogging) {
                            this@config.developmentMode = true
                            this.level = LogLevel.ALL
                        } else {
                            this@config.developmentMode = false
                            this.level = LogLevel.NONE
                        }
                        this.logger = KtorKermitLogger.createKtorLogger()
                    }
                }.authorizeClient(compatClientSecret = params.clientSecretFactory)

        httpClient.plugin(HttpSend).intercept { request ->
            val shouldCheckRefreshTokens =
                request.attributes.getOrNull(AttributesKeys.CHECK_REFRESH_TOKEN_ATTRIBUTE) ?: false

            // A missing refresh token state counts as expired, so a flagged request with no
            // refresh token invalidates the session and throws before anything is sent.
            val hasExpired = session.getRefreshTokenState()?.isExpired ?: true

            if (shouldCheckRefreshTokens && hasExpired) {
                session.invalidateUserSession()
                throw SessionExpiredException()
            }

            execute(request)
        }

        httpClient.plugin(HttpSend).intercept { request ->
            val authKey = request.attributes.getOrNull(xAuthTokenKey) // Check for an auth token in the attributes
            if (authKey != null) {
                request.setAuthKey(authKey)
            }

            val originalCall = execute(request)

            // Only requests that carried an auth key are retried, and only once: a second 401 is
            // returned to the caller as is.
            if (authKey != null && originalCall.response.status == HttpStatusCode.Unauthorized) {
                authenticator.refreshToken(
                    Permission.DEFAULT_SCOPE,
                    client = originalCall.client,
                ).onFailure {
                    // A failed refresh is logged and rethrown, so the request fails instead of
                    // resending the stale key.
                    Logger.e("Error is: $it", it)
                    throw it
                }.onSuccess {
                    val refreshedAccessToken = it.tokenData.accessToken
                    // The refreshed access token overwrites the key on the same request before the
                    // single resend below.
                    request.setAuthKey(refreshedAccessToken)
                }

                execute(request)
            } else {
                originalCall
            }
        }

        return httpClient
    }

    // This is a wrapper for a network call and then it calls the session manager
    suspend fun getAuthToken(
        client: HttpClient,
        compatClientSecret: () -> String,
    ): String {
        // A failed authorize call does not throw: an empty token with Instant.DISTANT_PAST as
        // expiry is stored and returned instead.
        val (clientToken, expiration) =
            authenticator
                .authorize(client, compatClientSecret)
                .fold(
                    onSuccess = { authTokenResponse ->
                        val authToken = authTokenResponse.responseData.clientToken
                        val expiration = asInstant(authTokenResponse.responseData.expiresAt)
                        authToken to expiration
                    },
                    onFailure = {
                        "" to Instant.DISTANT_PAST
                    },
                )

        session.storeClientAuth(clientToken, expiration)

        return clientToken
    }

    private fun HttpClient.authorizeClient(compatClientSecret: () -> String): HttpClient =
        this.config {
            install(Auth) {
                bearer {
                    sendWithoutRequest {
                        // Defaults to true, so the bearer header is attached up front unless a
                        // request sets this attribute to false.
                        it.attributes.getOrNull(AttributesKeys.SEND_WITHOUT_REQUEST_ATTRIBUTE) ?: true
                    }

                    loadTokens {
                        val token = session.getAuthToken()

                        // A blank or expired cached token triggers a new authorize call; otherwise
                        // the cached one is reused.
                        if (token.isBlank() || session.isAuthTokenExpired()) {
                            // The authorize call goes through the receiver client, which is the
                            // one from before Auth was installed on this copy.
                            getAuthToken(this@authorizeClient, compatClientSecret)
                                .let { authToken ->
                                    BearerTokens(authToken, "")
                                }
                        } else {
                            BearerTokens(token, "")
                        }
                    }
                    refreshTokens {
                        // Unlike loadTokens, refreshing skips the session cache and always
                        // requests a new token.
                        getAuthToken(this@authorizeClient, compatClientSecret)
                            .let { authToken ->
                                BearerTokens(authToken, "")
                            }
                    }
                }
            }
        }

    private fun asInstant(expiresAt: String): Instant =
        when {
            // A blank expiresAt stores the current moment as the expiry; any other value must
            // parse as an ISO-8601 instant, or Instant.parse throws out of the fold.
            expiresAt.isBlank() ->
                Clock.System.now()
            else -> Instant.parse(expiresAt)
        }
}
