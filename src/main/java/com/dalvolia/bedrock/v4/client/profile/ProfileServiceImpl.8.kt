package com.dalvolia.bedrock.v4.client.profile

import android.net.Uri
import co.touchlab.kermit.Logger
import com.dalvolia.bedrock.v4.client.authentication.model.Permission
import com.dalvolia.bedrock.v4.client.profile.model.ProfileField
import com.dalvolia.bedrock.v4.config.ClientBaseUrl
import com.dalvolia.bedrock.v4.core.Service
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.dalvolia.bedrock.v4.core.failure.NoInternetException
import com.dalvolia.bedrock.v4.core.failure.SerializationErrorException
import com.dalvolia.bedrock.v4.core.failure.UnknownErrorException
import com.dalvolia.bedrock.v4.model.MessageResponse
import com.dalvolia.bedrock.v4.utils.HttpStatusRange

import io.ktor.client.call.body
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.JsonConvertException

import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.CancellationException

import kotlinx.serialization.SerializationException

class ProfileServiceImpl : Service(), ProfileService {

    // Refreshes the token, attaches the session and sends a PATCH with the profile map;
    // the outcome is a MessageResponse, any failure is logged and thrown.
    override suspend fun updateProfile(profile: Map<ProfileField, String>): MessageResponse {
        val configuration = clientProvider.configuration
        val audience = configuration.clientId
        val baseUrl = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)
        val userId = getUserId().await()
        val client = getHttpClient()
        val result: Result<MessageResponse> = run {
            val response = try {
                client.patch {
                    // The token is fetched inside the request builder, so each build of this
                    // request uses the token current at that moment.
                    val tokenResponse = getRefreshToken(Permission.READ_WRITE)
                    contentType(ContentType.Application.Json)
                    checkIfRefreshTokenIsExpired(this)
                    val bearerTokenValue = tokenResponse.tokenData.accessToken
                    val sessionObject = session.getSessionCookie()
                    appendSession(this, bearerTokenValue, sessionObject)
                    url {
                        encodedPath = "/profile/v1/$audience/$userId"
                        // Any query parameters are cleared, so the request carries only the path
                        // and body.
                        parameters.clear()
                        // Only the host is taken from the base URL; if the parsed URL has no host,
                        // an empty host is set.
                        host = Uri.parse(baseUrl.url).host ?: ""
                    }
                    setBody(profile)
                }
            } catch (e: UnresolvedAddressException) {
                // An unresolved host is reported as having no connection rather than as an unknown
                // error.
                return@run Result.failure(NoInternetException())
            } catch (e: SerializationException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: JsonConvertException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation is not wrapped as UnknownErrorException; the
                // catch-all below would otherwise swallow it.
                throw e
            } catch (e: BedrockException) {
                // Exceptions already in the BedrockException family pass through unwrapped instead
                // of becoming UnknownErrorException.
                throw e
            } catch (e: Exception) {
                return@run Result.failure(UnknownErrorException(e))
            }
            // A status outside the success range is turned into a failure by handleHttpError and
            // is never parsed as MessageResponse.
            if (response.status.value in HttpStatusRange.SUCCESS.range) {
                Result.success(response.body<MessageResponse>())
            } else {
                Result.failure(handleHttpError(response))
            }
        }
        // Every failure is logged once here, then rethrown to the caller.
        return result.getOrElse {
            Logger.e(it) { "Error is: $it" }
            throw it
        }
    }

}
