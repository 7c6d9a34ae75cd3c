package com.dalvolia.bedrock.v4.client.social

import co.touchlab.kermit.Logger
import com.dalvolia.bedrock.v4.client.Route
import com.dalvolia.bedrock.v4.client.social.model.SocialSignInRequestData
import com.dalvolia.bedrock.v4.client.social.model.SocialSignInResponse
import com.dalvolia.bedrock.v4.config.ClientBaseUrl
import com.dalvolia.bedrock.v4.core.Service
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.dalvolia.bedrock.v4.core.failure.NoInternetException
import com.dalvolia.bedrock.v4.core.failure.SerializationErrorException
import com.dalvolia.bedrock.v4.core.failure.UnknownErrorException
import com.dalvolia.bedrock.v4.utils.HttpStatusRange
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

/**
 * Implementation of the [SocialService] interface for social sign-in in the Bedrock system.
 */
internal class SocialServiceImpl() :
    Service(), SocialService {

    /**
     * Performs a social sign-in request to get the profile data for clients.
     *
     * @param data Data state containing tokens, name, dob and other info are set as this data will be used for profile creation.
     * @return A [SocialSignInResponse] object containing the created user's data.
     * @throws BedrockException if the request fails for any reason.
     */
    override suspend fun socialSignInForClient(
        data: SocialSignInRequestData,
    ): SocialSignInResponse {
        val config = clientProvider.configuration
        val clientId = config.clientId
        val url = ClientBaseUrl.toClientUrl(config.clientBaseUrl)

        val brand = config.brand
        val result: Result<SocialSignInResponse> = run {
            val response: HttpResponse = try {
                httpClient
                    .post {
                        contentType(ContentType.Application.Json)
                        setBody(data.toRequest(brand))
                        url {
                            // Only protocol and host come from the configured base URL; the path
                            // is built from the route and client id.
                            protocol = url.protocol
                            host = url.host
                            getPathParts(
                                Route.USER_POST_SOCIAL_SIGNIN,
                                clientId
                            ).forEach { appendEncodedPathSegments(it) }
                        }
                    }
            } catch (e: UnresolvedAddressException) {
                // An unresolved host is reported as having no internet connection.
                return@run Result.failure(NoInternetException())
            } catch (e: SerializationException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: JsonConvertException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: CancellationException) {
                // Rethrown rather than wrapped so coroutine cancellation still propagates; the
                // generic Exception branch below would otherwise turn it into
                // UnknownErrorException.
                throw e
            } catch (e: BedrockException) {
                // Already a Bedrock failure, so it passes through unchanged and is not logged by
                // the getOrElse at the end.
                throw e
            } catch (e: Exception) {
                return@run Result.failure(UnknownErrorException(e))
            }
            // A non-success status yields a failure from handleHttpError instead of an attempt to
            // parse the body as a sign-in response.
            if (response.status.value !in HttpStatusRange.SUCCESS.range) {
                return@run Result.failure(handleHttpError(response))
            }
            // The body is read after the request, so a deserialization failure here is wrapped
            // as a serialization failure and logged before reaching the caller.
            val responseBody: SocialSignInResponse = try {
                response.body()
            } catch (e: SerializationException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: JsonConvertException) {
                return@run Result.failure(SerializationErrorException(e))
            }
            val sessionAccessData = responseBody.socialSignInResponseData.toSessionAccessData(
                email = data.email ?: ""
            )
            // The session is created only for a success status with a parsed body; every earlier
            // failure returns before touching session state.
            createSession(response, sessionAccessData)
            Result.success(responseBody)
        }
        // Failures are logged before being rethrown to the caller.
        return result.getOrElse { error ->
            Logger.e(error) { "Error is: $error" }
            throw error
        }
    }
}
