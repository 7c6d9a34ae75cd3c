/*
 * Base for the network services: it sends Ktor requests, attaches session credentials and stores
 * new sessions. Collaborators come from the `Container`, looked up again on every property read. A
 * typical call fetches the token and cookie through the `Deferred` getters, builds the request
 * with `appendSession`, and wraps it in `safeApiCall`, which turns status codes and exceptions
 * into a `Result`. After login, `createSession` copies the response's data and `SESSION` cookie
 * into the session manager and, when the JWT decodes, a full `UserSession`.
 */
package com.dalvolia.bedrock.v4.core

import co.touchlab.kermit.Logger

import com.dalvolia.bedrock.v4.client.Route
import com.dalvolia.bedrock.v4.client.authentication.model.Permission
import com.dalvolia.bedrock.v4.client.decodeJwt
import com.dalvolia.bedrock.v4.core.failure.DependencyNotRegisteredException
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.dalvolia.bedrock.v4.core.failure.GenericErrorException
import com.dalvolia.bedrock.v4.core.failure.NoInternetException
import com.dalvolia.bedrock.v4.core.failure.SerializationErrorException
import com.dalvolia.bedrock.v4.core.failure.UnknownErrorException
import com.dalvolia.bedrock.v4.core.failure.HttpErrorException
import com.dalvolia.bedrock.v4.core.failure.ServerErrorException
import com.dalvolia.bedrock.v4.core.failure.SessionNotFoundException
import com.dalvolia.bedrock.v4.core.failure.UserIdNotFoundException
import com.dalvolia.bedrock.v4.core.locator.Container
import com.dalvolia.bedrock.v4.core.platform.ConfigurationProvider
import com.dalvolia.bedrock.v4.model.ErrorResponse
import com.dalvolia.bedrock.v4.model.SessionAccessData
import com.dalvolia.bedrock.v4.session.AppAccessFeature
import com.dalvolia.bedrock.v4.session.BedrockUser
import com.dalvolia.bedrock.v4.session.LoginMutator
import com.dalvolia.bedrock.v4.session.SessionManagerContract
import com.dalvolia.bedrock.v4.session.UserSession
import com.dalvolia.bedrock.v4.utils.HttpStatusRange

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.renderSetCookieHeader
import io.ktor.http.setCookie
import io.ktor.util.AttributeKey

import io.ktor.serialization.JsonConvertException
import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Subclasses get request helpers as protected extensions on `HttpRequestBuilder` and
 * `HttpResponse`, so those helpers work only inside `Service` code.
 */
internal abstract class Service {
    /**
     * `setAuthKeyAttribute` stores the token under this key on the request attributes, as well as
     * in the `x-auth-token` header.
     */
    protected val xAuthTokenKey = AttributeKey<String>("x-auth-token")

    internal companion object {
        // Splits the route path and substitutes the id placeholders.
        internal fun getPathParts(
            route: Route,
            clientId: String,
            userId: String = ""
        ): List<String> {
            // Only whole `-`-separated segments equal to a placeholder are replaced. For example,
            // `users-{userId}-profile` with userId `42` gives `[users, 42, profile]`. With the
            // default userId, a `{userId}` segment becomes an empty string.
            return route.path
                .split('-')
                .map {
                    when (it) {
                        "{clientId}" -> clientId
                        "{userId}" -> userId
                        else -> it
                    }
                }
        }
    }

    /**
     * Returns the error rather than throwing it. The body is decoded as `ErrorResponse`; a
     * client-error status gives `HttpErrorException` and a server-error status gives
     * `ServerErrorException`. Any other status gives `GenericErrorException` with the API message,
     * each carrying the retry flag.
     */
    internal suspend fun handleHttpError(response: HttpResponse): Throwable {
        return try {
            val error = response.call.body<ErrorResponse>()
            when (response.status.value) {
                in HttpStatusRange.CLIENT_ERROR.range -> HttpErrorException(
                    error,
                    response.status.value,
                    error.error.retry
                )

                in HttpStatusRange.SERVER_ERROR.range -> ServerErrorException(
                    error,
                    response.status.value,
                    error.error.retry
                )

                else -> GenericErrorException(
                    message = error.error.apiMessage,
                    cause = null,
                    statusCode = response.status.value,
                    retry = error.error.retry
                )
            }
        } catch (e: Exception) {
            // Cancellation must stay an exception so the coroutine stops. Any other failure, such
            // as a body that is not an `ErrorResponse`, becomes a `GenericErrorException` with no
            // status code.
            if (e is CancellationException) throw e
            GenericErrorException(message = e.message ?: "", cause = e)
        }
    }

    /**
     * Runs a request and maps it into a [Result]: a success status decodes the body as [T], any
     * other status becomes the mapped HTTP error. An unresolvable host maps to
     * [NoInternetException], a serialization failure to [SerializationErrorException], any other
     * non-Bedrock error to [UnknownErrorException]; cancellation is rethrown.
     */
    internal suspend inline fun <reified T> safeApiCall(block: () -> HttpResponse): Result<T> =
        try {
            // Because the function is inline, `block` may call suspending functions such as
            // `httpClient.get`.
            val response = block()
            if (response.status.value in HttpStatusRange.SUCCESS.range) {
                // Decoding the body can throw `SerializationException` or `JsonConvertException`;
                // the handlers below turn these into `SerializationErrorException`.
                Result.success(response.body<T>())
            } else {
                Result.failure(handleHttpError(response))
            }
        } catch (e: UnresolvedAddressException) {
            Result.failure(NoInternetException())
        } catch (e: SerializationException) {
            Result.failure(SerializationErrorException(e))
        } catch (e: JsonConvertException) {
            Result.failure(SerializationErrorException(e))
        } catch (e: CancellationException) {
            // This handler comes before the `BedrockException` and `Exception` handlers; otherwise
            // cancellation would be wrapped into a failed `Result`.
            throw e
        } catch (e: BedrockException) {
            // Bedrock errors thrown inside `block` pass through unchanged, not wrapped as unknown
            // errors.
            Result.failure(e)
        } catch (e: Exception) {
            Result.failure(UnknownErrorException(e))
        }

    /**
     * None of these getters is cached. A missing registration throws
     * `DependencyNotRegisteredException` when the property is read, not when the service is built.
     */
    protected val authenticator: HttpClientAuthenticator get() {
        return Container.resolve(HttpClientAuthenticator::class)
            ?: throw DependencyNotRegisteredException(HttpClientAuthenticator::class)
    }

    protected val clientProvider: ConfigurationProvider get() {
        return Container.resolve(ConfigurationProvider::class)
            ?: throw DependencyNotRegisteredException(ConfigurationProvider::class)
    }

    protected val httpClient: HttpClient get() {
        return Container.resolve(HttpClient::class)
            ?: throw DependencyNotRegisteredException(HttpClient::class)
    }

    protected val session: SessionManagerContract get() {
        return Container.resolve(SessionManagerContract::class)
            ?: throw DependencyNotRegisteredException(SessionManagerContract::class)
    }

    protected fun HttpRequestBuilder.appendSession(
        sessionToken: String,
        cookie: String
    ): HttpRequestBuilder {
        // Both checks run before the builder is touched, so a blank value leaves the request
        // unmodified.
        if (sessionToken.isBlank()) throw SessionNotFoundException()
        if (cookie.isBlank()) throw SessionNotFoundException()

        return this.setAuthKeyAttribute(sessionToken)
            .setAuthCookie(cookie)
    }

    protected fun HttpRequestBuilder.setAuthKey(authKey: String): HttpRequestBuilder {
        // Assigning through the index replaces any earlier value of this header.
        headers["x-auth-token"] = authKey
        return this
    }

    protected fun HttpRequestBuilder.setAuthKeyAttribute(authKey: String): HttpRequestBuilder {
        attributes.put(xAuthTokenKey, authKey)
        return this.setAuthKey(authKey)
    }

    protected fun HttpRequestBuilder.setAuthCookie(cookie: String): HttpRequestBuilder {
        headers["Cookie"] = cookie
        return this
    }

    protected fun HttpRequestBuilder.checkIfRefreshTokenIsExpired(): HttpRequestBuilder {
        // Only marks the request with a true flag; nothing in this class reads it.
        attributes.put(AttributesKeys.CHECK_REFRESH_TOKEN_ATTRIBUTE, true)
        return this
    }

    protected fun HttpResponse.getCookieFromResponse(
        statusCode: HttpStatusCode,
        cookieName: String
    ): String? {
        // `statusCode` is passed separately, so the caller decides which status gates the lookup.
        // A non-success status, or no cookie named `cookieName` (compared ignoring case), gives
        // null.
        return if (statusCode.value in HttpStatusRange.SUCCESS.range) {
            val sessionCookie = this
                .setCookie()
                .firstOrNull {
                    it.name.equals(cookieName, true)
                }

            // `renderSetCookieHeader` renders the full cookie, with its attributes, not only
            // name=value.
            sessionCookie?.let { renderSetCookieHeader(it) }
        } else {
            null
        }
    }

    protected suspend fun getReadOnlyToken(): Deferred<String> {
        // A blank token fails with `SessionNotFoundException`, wrapping an
        // `IllegalStateException`.
        return this.asAsync {
            session.getUserReadAccessToken().apply {
                if (this.isBlank()) {
                    throw SessionNotFoundException(
                        IllegalStateException("AccessToken is not available in the session")
                    )
                }
            }
        }
    }

    protected suspend fun getUserId(): Deferred<String> {
        // A missing id and a blank id both throw `UserIdNotFoundException`.
        return this.asAsync {
            session.getUserId()
                ?.apply {
                    if (this.isBlank()) {
                        throw UserIdNotFoundException()
                    }
                }
                ?: throw UserIdNotFoundException()
        }
    }

    protected suspend fun getReadWriteToken(): Deferred<String> {
        return this.asAsync {
            // Every failure in this block ends up as a `SessionNotFoundException` through
            // `getOrElse`. This covers a failed refresh, which is logged and rethrown, and a blank
            // token, which raises `IllegalArgumentException`. The original error becomes its
            // cause.
            runCatching {
                authenticator.refreshToken(
                    Permission.READ_WRITE, httpClient
                ).map {
                    // A read-write token comes from a fresh refresh through the authenticator, not
                    // from the stored session.
                    it.tokenData.accessToken
                }.onFailure { error ->
                    Logger.e("Error is: $error", error)
                    throw error
                }.getOrThrow().apply {
                    if (this.isBlank()) {
                        throw IllegalArgumentException("AccessToken is not available in the session")
                    }
                }
            }.getOrElse {
                throw SessionNotFoundException(it)
            }
        }
    }

    protected suspend fun getCookie(): Deferred<String> {
        return this.asAsync {
            // A blank stored cookie fails the same way as a blank read-only token.
            session.getSessionCookie().apply {
                if (this.isBlank()) {
                    throw SessionNotFoundException(
                        IllegalStateException("Session Cookie is not available in the session")
                    )
                }
            }
        }
    }

    protected suspend fun createSession(
        response: HttpResponse,
        data: SessionAccessData
    ) {
        // The id, token and cookie are stored first, so they remain even if JWT decoding fails.
        // The cookie can be null when the response status is not a success or has no `SESSION`
        // cookie.
        session.storeUserSession {
            setUserId(data.userId)
            setAccessToken(data.accessToken)
            setCookie(
                response.getCookieFromResponse(
                    response.status,
                    "SESSION"
                )
            )

            // A decode or build failure is only logged, so the session is stored without a
            // `UserSession`.
            data.accessToken
                .let { token ->
                    runCatching { token.decodeJwt() }
                        .mapCatching { payload ->
                            UserSession(
                                bedrockUser = BedrockUser(
                                    userId = data.userId,
                                    isEmailVerified = data.emailVerified,
                                    platform = data.platform
                                ),
                                sessionCookie = getCookie().orEmpty(),
                                appAccessFeature = AppAccessFeature(payload.entitlements.mapValues { it.value.toSet() })
                            )
                        }
                        .onSuccess {
                            setUserSession(it)
                        }
                        .onFailure {
                            Logger.e("Failed to decode JWT payload: ${it.message}")
                        }
                }
        }
    }

    protected suspend fun <T> asAsync(getter: suspend () -> T): Deferred<T> {
        // `coroutineScope` returns only after its child `async` finishes. The returned `Deferred`
        // is therefore already complete, and an exception from `getter` is thrown out of `asAsync`
        // itself.
        return coroutineScope {
            async {
                getter()
            }
        }
    }
}
