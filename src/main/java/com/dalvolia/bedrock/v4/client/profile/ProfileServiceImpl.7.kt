package com.dalvolia.bedrock.v4.client.profile

import co.touchlab.kermit.Logger
import com.dalvolia.bedrock.v4.client.profile.model.UpdatePreferencesData
import com.dalvolia.bedrock.v4.config.ClientBaseUrl
import com.dalvolia.bedrock.v4.core.Service
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.dalvolia.bedrock.v4.core.failure.NoInternetException
import com.dalvolia.bedrock.v4.core.failure.SerializationErrorException
import com.dalvolia.bedrock.v4.core.failure.UnknownErrorException
import com.dalvolia.bedrock.v4.model.MessageResponse
import com.dalvolia.bedrock.v4.utils.HttpStatusRange
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.serialization.JsonConvertException
import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException

class ProfileServiceImpl(
    private val httpClient: HttpClient,
    private val clientProvider: BedrockClientProvider,
    private val accountService: AccountService,
) : Service(),
    ProfileService {
    /**
     * Sends the preferences as a PATCH request. Transport and serialization failures are
     * returned as failed results; any failure is logged and then thrown.
     */
    override suspend fun updatePreferences(data: UpdatePreferencesData): Result<MessageResponse> {
        val conf = clientProvider.configuration
        val clientId = conf.clientId
        val url = ClientBaseUrl.toClientUrl(conf.clientBaseUrl)
        val brand = conf.brand

        // Each catch branch leaves this block early with its own failure, skipping the status
        // check.
        val result: Result<MessageResponse> = run {
            val response = try {
                val req = HttpRequestBuilder()

                // Both lookups start before either is awaited, so the token and user id can be
                // fetched concurrently.
                val rwToken = getReadWriteToken()
                val userId = getUserId()

                req.checkIfRefreshTokenIsExpired()
                req.contentType(ContentType.Application.Json)
                req.setAuthKey(rwToken.await())

                req.setBody(data.toRequest(brand))

                val userIdValue = userId.await()
                req.url { updatePreferencesLambda(url, clientId, userIdValue, this, it) }

                req.method = HttpMethod.Patch
                HttpStatement(req, httpClient).execute()
            } catch (e: UnresolvedAddressException) {
                return@run Result.failure(NoInternetException())
            } catch (e: SerializationException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: JsonConvertException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: CancellationException) {
                // Cancellation is rethrown rather than wrapped so coroutine cancellation keeps
                // propagating instead of turning into an UnknownErrorException.
                throw e
            } catch (e: BedrockException) {
                // A BedrockException is already a domain error and must not be rewrapped by the
                // generic Exception branch below, so it is rethrown unchanged.
                throw e
            } catch (e: Exception) {
                return@run Result.failure(UnknownErrorException(e))
            }

            // Only a status inside the success range is parsed as a MessageResponse; any other
            // status becomes the error from handleHttpError.
            if (response.status.value in HttpStatusRange.SUCCESS.range) {
                Result.success(response.body<MessageResponse>())
            } else {
                Result.failure(response.handleHttpError())
            }
        }

        // A success returns here; every failure, whether an HTTP error status or a caught
        // transport or serialization error, is logged and thrown, so callers only ever receive a
        // successful Result.
        val error = result.exceptionOrNull() ?: return result
        Logger.e(error) { "Error is: $error" }
        throw error
    }
}
