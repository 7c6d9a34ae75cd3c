package com.dalvolia.bedrock.v4.client.profile

import co.touchlab.kermit.Logger
import com.dalvolia.bedrock.v4.client.authentication.model.Permission
import com.dalvolia.bedrock.v4.client.authentication.model.RefreshTokenResponse
import com.dalvolia.bedrock.v4.client.profile.model.DeleteProfileRequest
import com.dalvolia.bedrock.v4.client.profile.model.DeleteProfileWithOneTimeCodeForm
import com.dalvolia.bedrock.v4.config.ClientBaseUrl
import com.dalvolia.bedrock.v4.core.AttributesKeys
import com.dalvolia.bedrock.v4.core.Service
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.dalvolia.bedrock.v4.core.failure.NoInternetException
import com.dalvolia.bedrock.v4.core.failure.SerializationErrorException
import com.dalvolia.bedrock.v4.core.failure.UnknownErrorException
import com.dalvolia.bedrock.v4.model.MessageResponse
import com.dalvolia.bedrock.v4.utils.HttpStatusRange
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.JsonConvertException
import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException

class ProfileServiceImpl(
    clientProvider: ClientProvider,
    private val httpClientProvider: HttpClientProvider,
    private val loggerProvider: LoggerProvider,
    private val authenticatorProvider: AuthenticatorProvider,
    sourceAnalyticsProvider: SourceProvider,
) : Service(
    clientProvider = clientProvider,
    authenticatorProvider = authenticatorProvider,
    httpClientProvider = httpClientProvider,
    loggerProvider = loggerProvider,
    sourceAnalyticsProvider = sourceAnalyticsProvider
), ProfileService {

    /**
     * Failures are logged and rethrown as the original exception; forceRefresh defaults to false
     * and is passed to the authenticator unchanged.
     */
    private suspend fun getRefreshToken(permission: Permission, forceRefresh: Boolean = false): RefreshTokenResponse {
        return authenticator.refreshToken(permission, httpClient, forceRefresh).getOrElse {
            Logger.e(it) { "Error is: $it" }
            throw it
        }
    }

    override suspend fun deleteProfileWithOneTimeCode(form: DeleteProfileWithOneTimeCodeForm): MessageResponse {
        val configuration = clientProvider.configuration
        val clientId = configuration.clientId
        val clientUrl = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)
        val brand = configuration.brand
        val httpClient = httpClient
        val result: Result<MessageResponse> = run {
            val response = try {
                // User id and cookie lookups start before the request is built; they are awaited
                // inside the builder so they overlap with token retrieval.
                val userIdDeferred = getUserId()
                val cookieDeferred = getCookie()
                httpClient.post {
                    // The DELETE-permission token is fetched concurrently; any refresh failure is
                    // logged and thrown by getRefreshToken, then surfaces through the catch chain
                    // below.
                    val accessTokenDeferred = asAsync {
                        getRefreshToken(Permission.DELETE).tokenData.accessToken
                    }
                    contentType(ContentType.Application.Json)
                    setAuthKey(accessTokenDeferred.await())
                    checkIfRefreshTokenIsExpired()
                    setAuthCookie(cookieDeferred.await())
                    attributes.put(AttributesKeys.SEND_WITHOUT_REQUEST_ATTRIBUTE, false)
                    val userId = userIdDeferred.await()
                    setBody(
                        DeleteProfileRequest(
                            brand = brand,
                            email = form.email,
                            oneTimeCode = form.oneTimeCode
                        )
                    )
                    url {
                        deleteProfileWithOneTimeCodeUrl(
                            userId = userId,
                            clientId = clientId,
                            clientUrl = clientUrl
                        )
                    }
                }
            } catch (e: UnresolvedAddressException) {
                // An unresolvable host is reported as no connectivity rather than as an unknown
                // error.
                return@run Result.failure(NoInternetException())
            } catch (e: SerializationException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: JsonConvertException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: CancellationException) {
                // Cancellation is rethrown rather than wrapped, so the coroutine still unwinds and
                // the generic Exception branch below never turns it into an UnknownErrorException.
                throw e
            } catch (e: BedrockException) {
                // BedrockException is already a domain failure, so it propagates as is instead of
                // being rewrapped as unknown.
                throw e
            } catch (e: Exception) {
                return@run Result.failure(UnknownErrorException(e))
            }
            // Only statuses inside the success range have their body parsed; any other status goes
            // to handleHttpError and never reaches body().
            if (response.status.value in HttpStatusRange.SUCCESS.range) {
                Result.success(response.body<MessageResponse>())
            } else {
                Result.failure(handleHttpError(response))
            }
        }
        // Every failure result is logged and rethrown, so callers get either a MessageResponse or
        // an exception, never a Result.
        return result.getOrElse {
            Logger.e(it) { "Error is: $it" }
            throw it
        }
    }
}
