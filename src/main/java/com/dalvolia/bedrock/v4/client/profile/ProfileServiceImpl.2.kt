package com.dalvolia.bedrock.v4.client.profile

import co.touchlab.kermit.Logger
import com.dalvolia.bedrock.v4.client.profile.model.GetPreferencesResponse
import com.dalvolia.bedrock.v4.client.profile.model.PreferenceCategory
import com.dalvolia.bedrock.v4.config.ClientBaseUrl
import com.dalvolia.bedrock.v4.core.Service
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.dalvolia.bedrock.v4.core.failure.NoInternetException
import com.dalvolia.bedrock.v4.core.failure.SerializationErrorException
import com.dalvolia.bedrock.v4.core.failure.UnknownErrorException
import com.dalvolia.bedrock.v4.utils.HttpStatusRange
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.serialization.JsonConvertException
import kotlinx.serialization.SerializationException
import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.CancellationException

class ProfileServiceImpl : Service(), ProfileService {

    override suspend fun getPreferences(category: PreferenceCategory?): GetPreferencesResponse {
        // Configuration and client are read once up front, so the whole request uses the same
        // values.
        val configuration = clientProvider.configuration
        val clientId = configuration.clientId
        val clientUrl = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)
        val httpDispatcher = httpClient
        val step: Result<GetPreferencesResponse> = run {
            val httpResponse = try {
                // The user id is awaited inside the try, so a failure while getting it is mapped
                // like any other request failure.
                val userId = getUserId().await()
                val httpRequestBuilder = HttpRequestBuilder()
                httpRequestBuilder.contentType(ContentType.Application.Json)
                // Without a category no keyword parameter is sent at all.
                category?.let {
                    httpRequestBuilder.parameter("keyword", category)
                }
                // The token check runs before the session is appended, so the request carries the
                // access token as it stands after the check.
                httpRequestBuilder.checkIfRefreshTokenIsExpired()
                httpRequestBuilder.appendSession(
                    session.getUserReadAccessToken(),
                    session.getSessionCookie()
                )
                httpRequestBuilder.url {
                    applyPreferencesUrl(
                        clientUrl,
                        clientId,
                        userId,
                        this,
                        it
                    )
                }
                httpRequestBuilder.method = HttpMethod.Get
                val httpStatement = HttpStatement(
                    builder = httpRequestBuilder,
                    client = httpDispatcher
                )
                httpStatement.execute()
            } catch (throwable: Exception) {
                // Failures while sending the request become failed results;
                // cancellation and Bedrock errors are rethrown as they are.
                return@run when (throwable) {
                    is UnresolvedAddressException -> Result.failure(NoInternetException())
                    is SerializationException, is JsonConvertException -> Result.failure(
                        SerializationErrorException(
                            cause = throwable
                        )
                    )

                    is CancellationException, is BedrockException -> throw throwable
                    else -> Result.failure(UnknownErrorException(cause = throwable))
                }
            }
            // Only statuses inside the success range are decoded; any other status is turned into
            // an exception by handleHttpError.
            if (httpResponse.status.value in HttpStatusRange.SUCCESS.range) {
                // The body is read outside the try, so a decoding error here is not mapped to
                // SerializationErrorException and is not logged before it propagates.
                Result.success(httpResponse.body<GetPreferencesResponse>())
            } else {
                Result.failure(httpResponse.handleHttpError())
            }
        }
        step.onFailure { throwable ->
            Logger.e(throwable) { "Error is: ${throwable}" }
        }
        // Rethrows the logged failure, so callers get the mapped exception rather than a Result; a
        // failed call is logged and then thrown.
        return step.getOrThrow()
    }

}
