package com.dalvolia.bedrock.v4.client.profile

import co.touchlab.kermit.Logger
import com.dalvolia.bedrock.v4.client.profile.model.GetProfileResponse
import com.dalvolia.bedrock.v4.config.ClientBaseUrl
import com.dalvolia.bedrock.v4.core.Service
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.dalvolia.bedrock.v4.core.failure.NoInternetException
import com.dalvolia.bedrock.v4.core.failure.SerializationErrorException
import com.dalvolia.bedrock.v4.core.failure.UnknownErrorException
import com.dalvolia.bedrock.v4.core.failure.UserIdNotFoundException
import com.dalvolia.bedrock.v4.utils.HttpStatusRange
import io.ktor.client.call.body
import io.ktor.client.request.prepareRequest
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.serialization.JsonConvertException
import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException

class ProfileServiceImpl(
    clientProvider: ClientProvider,
) : Service(clientProvider), ProfileService {

    // Reads the user id and tokens, builds the request, and maps request failures to results;
    // any failure is logged and thrown.
    override suspend fun getUserProfile(userId: String?): Result<GetProfileResponse> = run<Result<GetProfileResponse>> {
        val configuration = clientProvider.configuration
        val clientId = configuration.clientId
        val url = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)
        val client = httpClient
        val response = try {
            // An explicit userId takes precedence over the session's; with neither present, the
            // lookup fails before any request is built.
            val id = userId ?: session.getUserId() ?: throw UserIdNotFoundException()
            client.prepareRequest {
                contentType(ContentType.Application.Json)
                checkIfRefreshTokenIsExpired(this)
                val readJWT = session.getUserReadAccessToken()
                val cookie = session.getSessionCookie()
                appendSession(readJWT, cookie)
                url { getUserProfileLambda(url, clientId, id, this, it) }
                method = HttpMethod.Get
            }.execute()
        } catch (throwable: UnresolvedAddressException) {
            // An unresolvable host is reported as missing connectivity.
            return@run Result.failure(NoInternetException())
        } catch (throwable: SerializationException) {
            return@run Result.failure(SerializationErrorException(throwable))
        } catch (throwable: JsonConvertException) {
            return@run Result.failure(SerializationErrorException(throwable))
        } catch (throwable: CancellationException) {
            // Rethrown so coroutine cancellation keeps propagating instead of being wrapped as an
            // unknown error.
            throw throwable
        } catch (throwable: BedrockException) {
            // Bedrock exceptions, including UserIdNotFoundException, escape run directly, so the
            // onFailure logging below never sees them.
            throw throwable
        } catch (throwable: Exception) {
            return@run Result.failure(UnknownErrorException(throwable))
        }

        // Any status outside the success range becomes a failure via handleHttpError, and the body
        // is never read.
        if (response.status.value !in HttpStatusRange.SUCCESS.range) {
            Result.failure(response.handleHttpError())
        } else {
            // Body decoding sits outside the try, so decoding errors here are not mapped to
            // SerializationErrorException.
            val result = response.body<GetProfileResponse>()
            Result.success(result)
        }
    }.onFailure { error ->
        Logger.e(throwable = error) { "Error is: $error" }
        // Every failure result is rethrown after logging, so callers never receive a failed
        // Result; failures reach them as exceptions.
        throw error
    }

}
