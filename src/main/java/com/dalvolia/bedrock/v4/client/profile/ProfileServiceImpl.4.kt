package com.dalvolia.bedrock.v4.client.profile

import co.touchlab.kermit.Logger
import com.dalvolia.bedrock.v4.client.profile.model.SearchProfileByEmailRequest
import com.dalvolia.bedrock.v4.client.profile.model.SearchProfileResponse
import com.dalvolia.bedrock.v4.client.validateEmail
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
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import io.ktor.serialization.JsonConvertException
import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException

class ProfileServiceImpl : Service(), ProfileService {

    /**
     * Searches for a user profile by their email address.
     *
     * The client configuration supplies the `clientId`, `brand` and `clientBaseUrl`
     * used for the request.
     *
     * @param email The email address of the user to find.
     * @return The [SearchProfileResponse] returned by the service.
     */
    override suspend fun searchProfileByEmail(email: String): SearchProfileResponse {
        // Validation runs first, so a rejected address never reaches the configuration or the
        // network.
        validateEmail(email)
        val configuration = clientProvider.configuration
        val clientId = configuration.clientId
        val baseUrl = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)
        val brand = configuration.brand

        val result: Result<SearchProfileResponse> = run {
            // Transport and parsing failures of the request are mapped to service errors
            val response = try {
                httpClient.post {
                    contentType(ContentType.Application.Json)
                    setBody(SearchProfileByEmailRequest(email, brand))
                    url { takeFrom(baseUrl.searchProfileByEmail(clientId)) }
                }
            } catch (e: UnresolvedAddressException) {
                // An unresolvable host is treated as having no connectivity.
                return@run Result.failure(NoInternetException())
            } catch (e: SerializationException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: JsonConvertException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation still propagates instead of being reported as
                // an unknown error by the catch-all below.
                throw e
            } catch (e: BedrockException) {
                // Errors already in the service's own hierarchy pass through unchanged rather than
                // being wrapped in UnknownErrorException.
                throw e
            } catch (e: Exception) {
                return@run Result.failure(UnknownErrorException(e))
            }

            if (response.status.value in HttpStatusRange.SUCCESS.range) {
                // The body is read outside the try, so a parsing failure here is not mapped to
                // SerializationErrorException and escapes unwrapped.
                Result.success(response.body<SearchProfileResponse>())
            } else {
                // Non-success status codes are turned into an error by the shared handler.
                Result.failure(handleHttpError(response))
            }
        }

        // Every failure is logged and then rethrown, so callers receive an exception rather than a
        // Result.
        return result.getOrElse {
            Logger.e(it) { "Error is: $it" }
            throw it
        }
    }

}
