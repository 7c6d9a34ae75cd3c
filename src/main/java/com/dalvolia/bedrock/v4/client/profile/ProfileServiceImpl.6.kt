package com.dalvolia.bedrock.v4.client.profile

import co.touchlab.kermit.Logger
import com.dalvolia.bedrock.v4.client.profile.model.UpdateEmailResponse
import com.dalvolia.bedrock.v4.client.profile.model.UpdateEmailWithCodeForm
import com.dalvolia.bedrock.v4.client.validateEmail
import com.dalvolia.bedrock.v4.client.validateFields
import com.dalvolia.bedrock.v4.config.ClientBaseUrl
import com.dalvolia.bedrock.v4.core.Service
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.dalvolia.bedrock.v4.core.failure.NoInternetException
import com.dalvolia.bedrock.v4.core.failure.SerializationErrorException
import com.dalvolia.bedrock.v4.core.failure.UnknownErrorException
import com.dalvolia.bedrock.v4.utils.HttpStatusRange
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.serialization.JsonConvertException
import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException

class ProfileServiceImpl : Service(), ProfileService {

    /**
     * Replaces the user's login email using the verification code they received.
     *
     * On success, the [UpdateEmailResponse.accessData] returned by the backend is used to
     * create a new session, so the caller does not need to manually update local session state.
     *
     * @param form The [UpdateEmailWithCodeForm] containing the old email, new email address, and the passcode.
     * @return The [UpdateEmailResponse] containing the new session's [UpdateEmailResponse.accessData].
     * Any failure is logged and thrown.
     */
    override suspend fun updateEmailWithCode(
        form: UpdateEmailWithCodeForm,
    ): UpdateEmailResponse {
        // Each value is paired with its field name, which identifies the field that fails
        // validation.
        validateFields(
            form.oldEmail to "oldEmail",
            form.newEmail to "newEmail",
            form.passcode to "passcode",
        )
        // Both addresses are checked before any client, token or session work begins.
        validateEmail(form.oldEmail)
        validateEmail(form.newEmail)

        val clientProvider = getClientProvider()
        val configuration = clientProvider.configuration
        val clientId = configuration.clientId
        val clientUrl = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)
        val brand = configuration.brand

        val client = getHttpClient()

        val result: Result<UpdateEmailResponse> = run {
            // Only the request itself is mapped to typed failures; reading the body is not.
            val response = try {
                val dCdsUserId = getUserId()
                val requestBuilder = HttpRequestBuilder().apply {
                    val dCcb = getReadWriteToken()
                    contentType(ContentType.Application.Json)
                    checkIfRefreshTokenIsExpired(this)
                    val session = getSession()
                    val sessionCookie = session.getSessionCookie()
                    appendSession(this, dCcb.await(), sessionCookie)
                    val userId = dCdsUserId.await()
                    url { updateEmailWithCodeLambda(clientUrl, clientId, userId, this, it) }
                    val request = form.toRequest(brand)
                    setBody(request)
                    method = HttpMethod.Patch
                }
                client.request(requestBuilder)
            } catch (e: UnresolvedAddressException) {
                return@run Result.failure(NoInternetException())
            } catch (e: SerializationException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: JsonConvertException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: CancellationException) {
                // Cancellation is rethrown before the generic Exception branch so that coroutine
                // cancellation is not wrapped as UnknownErrorException.
                throw e
            } catch (e: BedrockException) {
                // BedrockException is rethrown as it is, so typed failures raised while building
                // the request, such as during the refresh token check, reach the caller unchanged
                // and are not logged below.
                throw e
            } catch (
                @Suppress("TooGenericExceptionCaught")
                e: Exception,
            ) {
                return@run Result.failure(UnknownErrorException(e))
            }

            // Any status outside the success range is turned into a failure by handleHttpError, so
            // createSession below runs only for a successful response.
            if (response.status.value !in HttpStatusRange.SUCCESS.range) {
                Result.failure(response.handleHttpError())
            } else {
                // Deserialization errors here are outside the try, so they are not mapped to
                // SerializationErrorException; they propagate from run directly and skip the
                // logging below.
                val body = response.body<UpdateEmailResponse>()
                val accessData = body.accessData.toSessionAccessData()
                // The session is rebuilt from the response and the returned access data before
                // success is reported; if it throws, no success result is produced.
                createSession(response, accessData)
                Result.success(body)
            }
        }

        // Only failures captured in result reach this log; exceptions rethrown inside run escape
        // without being logged.
        return result.getOrElse {
            Logger.e(it) { "Error is: $it" }
            throw it
        }
    }

}
