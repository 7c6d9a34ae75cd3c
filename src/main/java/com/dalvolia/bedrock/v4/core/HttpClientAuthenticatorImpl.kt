/*
 * Exchanges an authorization code for tokens and refreshes tokens for a permission scope by
 * posting JSON to the configured client base URL. Both flows build the URL from protocol, host and
 * encoded path parts, turn unresolved addresses and serialization errors into library exceptions,
 * and turn any status outside the success range into an error through handleHttpError. authorize
 * returns failures as Result values directly, while refreshToken throws inside runCatching so its
 * errors end up in the Result. After a successful refresh, handle stores the SESSION cookie and,
 * for the default scope only, the new access token, entitlements decoded from it and the
 * edge_entitlements cookie.
 */
package com.dalvolia.bedrock.v4.core

import com.dalvolia.bedrock.v4.client.Route
import com.dalvolia.bedrock.v4.client.authentication.model.Permission
import com.dalvolia.bedrock.v4.client.authentication.model.RefreshTokenRequest
import com.dalvolia.bedrock.v4.client.authentication.model.RefreshTokenResponse
import com.dalvolia.bedrock.v4.client.decodeJwt
import com.dalvolia.bedrock.v4.config.ClientBaseUrl
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.dalvolia.bedrock.v4.core.failure.NoInternetException
import com.dalvolia.bedrock.v4.core.failure.SerializationErrorException
import com.dalvolia.bedrock.v4.core.failure.UnknownErrorException
import com.dalvolia.bedrock.v4.core.failure.UserIdNotFoundException
import com.dalvolia.bedrock.v4.model.AuthTokenRequest
import com.dalvolia.bedrock.v4.model.AuthTokenResponse
import com.dalvolia.bedrock.v4.session.AppAccessFeature
import com.dalvolia.bedrock.v4.session.UserSession
import com.dalvolia.bedrock.v4.utils.HttpStatusRange

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.appendEncodedPathSegments
import io.ktor.http.contentType
import io.ktor.serialization.JsonConvertException

import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.CancellationException

import kotlinx.serialization.SerializationException

internal class HttpClientAuthenticatorImpl : Service(), HttpClientAuthenticator {

    suspend fun authorize(client: HttpClient, code: String): Result<AuthTokenResponse> {
        val configuration = clientProvider.configuration
        // Positional destructuring takes the first, third and fourth components of the
        // configuration, so reordering its properties would silently swap client id, secret and
        // token path.
        val (clientId, _, clientSecret, tokenPath) = configuration
        val clientUrl = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)
        val request = AuthTokenRequest(clientId, code, clientSecret)
        val response = try {
            client.post {
                url {
                    protocol = clientUrl.protocol
                    host = clientUrl.host
                    // Segments are appended as already encoded, so they are not escaped a second
                    // time.
                    getPathParts(Route.AUTH_TOKEN, tokenPath).forEach { appendEncodedPathSegments(it) }
                }
                contentType(ContentType.Application.Json)
                setBody(request)
            }
        } catch (e: UnresolvedAddressException) {
            return Result.failure(exception = NoInternetException())
        } catch (e: SerializationException) {
            return Result.failure(exception = SerializationErrorException(e))
        } catch (e: JsonConvertException) {
            return Result.failure(exception = SerializationErrorException(e))
        } catch (e: CancellationException) {
            throw e
        } catch (e: BedrockException) {
            throw e
        } catch (e: Exception) {
            return Result.failure(exception = UnknownErrorException(e))
        }
        // Success is decided by the numeric status falling inside the shared success range, not by
        // a single code.
        return when (response.status.value) {
            in HttpStatusRange.SUCCESS.range -> {
                Result.success(value = response.body())
            }

            else -> {
                Result.failure(exception = handleHttpError(response))
            }
        }
    }

    /**
     * Runs entirely inside runCatching, so every exception thrown below, including the missing
     * user id case, is returned as a Result failure.
     */
    override suspend fun refreshToken(
        permission: Permission,
        client: HttpClient,
        shouldPersistEntitlements: Boolean,
    ): Result<RefreshTokenResponse> = runCatching {
        val configuration = clientProvider.configuration
        val clientId = configuration.clientId
        val clientUrl = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)
        val userId = session.getUserId() ?: throw UserIdNotFoundException()

        val response = try {
            client.post {
                // Called first in the request builder, before the session cookie and URL are set.
                checkIfRefreshTokenIsExpired()
                setAuthCookie(session.getSessionCookie())
                url {
                    protocol = clientUrl.protocol
                    host = clientUrl.host
                    // Path is route, client id, then the stored user id, each appended as an
                    // encoded segment.
                    getPathParts(Route.REFRESH_TOKEN, clientId, userId)
                        .forEach { appendEncodedPathSegments(it) }
                }
                contentType(ContentType.Application.Json)
                // The third constructor argument is always true for this call.
                setBody(RefreshTokenRequest(permission.scope, shouldPersistEntitlements, true))
            }
        } catch (e: UnresolvedAddressException) {
            throw NoInternetException()
        } catch (e: SerializationException) {
            throw SerializationErrorException(e)
        } catch (e: JsonConvertException) {
            throw SerializationErrorException(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: BedrockException) {
            throw e
        } catch (e: Exception) {
            throw UnknownErrorException(e)
        }

        when (response.status.value) {
            in HttpStatusRange.SUCCESS.range -> {
                val refreshTokenResponse = response.body<RefreshTokenResponse>()
                // The session is updated before the response is returned, so callers see stored
                // tokens once they get success.
                handle(response, refreshTokenResponse)
                refreshTokenResponse
            }
            else -> {
                throw handleHttpError(response)
            }
        }
    }

    /**
     * The provider is invoked once, eagerly, before any request is built.
     */
    override suspend fun authorize(client: HttpClient, codeProvider: () -> String): Result<AuthTokenResponse> =
        authorize(client, codeProvider())

    /**
     * Returns null when there is no session, and the unchanged session when decoding or mapping
     * fails; otherwise a copy whose entitlement lists become sets, e.g. "a" to [x, x, y] becomes
     * "a" to {x, y}.
     */
    private fun updateEntitlementsFromAccessToken(accessToken: String, existingSession: UserSession?): UserSession? {
        if (existingSession == null) return null
        val tokenPayload = runCatching { accessToken.decodeJwt() }.getOrNull() ?: return existingSession
        return runCatching {
            val entitlements = tokenPayload.entitlements.mapValues { it.value.toSet() }
            existingSession.copy(appAccessFeature = AppAccessFeature(entitlements))
        }.getOrElse { existingSession }
    }

    private suspend fun handle(httpResponse: HttpResponse, refreshResponse: RefreshTokenResponse) {
        // Read before storeUserSession so entitlements are applied to the session as it was before
        // this update.
        val existingSession = session.getSession()
        session.storeUserSession {
            setCookie(httpResponse.getCookieFromResponse(httpResponse.status, "SESSION"))
            // An unknown scope gives null, in which case only the SESSION cookie is stored.
            val permission = Permission.entries.find {
                it.scope == refreshResponse.tokenData.scope
            }
            // Only a token for the default scope replaces the stored access token and entitlements
            permission?.let { perm ->
                when (perm) {
                    Permission.DEFAULT_SCOPE -> {
                        setAccessToken(refreshResponse.tokenData.accessToken)
                        val updatedSession = updateEntitlementsFromAccessToken(
                            refreshResponse.tokenData.accessToken,
                            existingSession
                        )
                        // Without a prior session this stores null; a missing edge_entitlements
                        // cookie is stored as an empty string.
                        setUserSession(updatedSession?.let {
                            val entitlements = httpResponse.getCookieFromResponse(
                                httpResponse.status,
                                "edge_entitlements",
                            ) ?: ""
                            it.copy(edgeEntitlements = entitlements)
                        })
                    }

                    else -> {}
                }
            }
        }
    }
}
