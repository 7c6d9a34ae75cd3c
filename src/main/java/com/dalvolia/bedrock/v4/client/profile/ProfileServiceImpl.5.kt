package com.dalvolia.bedrock.v4.client.profile

import co.touchlab.kermit.Logger

import com.dalvolia.bedrock.v4.client.profile.model.UpdateEmailForm
import com.dalvolia.bedrock.v4.client.profile.model.UpdateEmailResponse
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
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.JsonConvertException

import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.CancellationException

import kotlinx.serialization.SerializationException

internal class ProfileServiceImpl internal constructor(
    clientProvider: ClientProvider,
    httpLoggingConfiguration: LoggingConfiguration,
    eventBus: EventTracker,
) : Service(clientProvider, httpLoggingConfiguration, eventBus), ProfileService {

    // Validates the form, patches the user's e-mail and stores the session returned by the server.
    // Any failure is logged and then thrown.
    override suspend fun updateEmail(form: UpdateEmailForm): Result<UpdateEmailResponse> {
        with(form) {
            validateFields(
                oldEmail to "oldEmail",
                newEmail to "newEmail",
                password to "password",
            )
            // Both addresses must be well-formed e-mails before any network call is made.
            listOf(oldEmail, newEmail).forEach { it.validateEmail() }
        }

        val config = clientProvider.configuration
        val boostSiteId = config.clientId
        val baseUrl = ClientBaseUrl.toClientUrl(config.clientBaseUrl)
        val brand = config.brand
        val httpClient = httpClient

        return run {
            val response = try {
                val currentUserId = getUserId()

                httpClient.patch {
                    val readWriteToken = getReadWriteToken()
                    contentType(ContentType.Application.Json)
                    // Runs before the session cookie is read, so an expired refresh token is dealt
                    // with before it is attached.
                    checkIfRefreshTokenIsExpired()
                    val refreshToken = session.getSessionCookie()
                    appendSession(readWriteToken.await(), refreshToken)

                    // The user id lookup was started before the request was built and is awaited
                    // only here, where the URL needs it.
                    val userId = currentUserId.await()
                    url {
                        updateEmailUrl(
                            baseUrl = baseUrl,
                            boostSiteId = boostSiteId,
                            userId = userId,
                        )
                    }

                    val request = form.toRequest(brand)
                    setBody(request)
                }
            } catch (e: UnresolvedAddressException) {
                // A host that cannot be resolved is reported as having no internet.
                return@run Result.failure(NoInternetException())
            } catch (e: SerializationException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: JsonConvertException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: CancellationException) {
                // Cancellation is rethrown rather than wrapped so coroutine cancellation still
                // propagates.
                throw e
            } catch (e: BedrockException) {
                // Exceptions already in the client's own failure type pass through unchanged
                // instead of being wrapped as unknown.
                throw e
            } catch (e: Exception) {
                return@run Result.failure(UnknownErrorException(e))
            }

            // A non-success status returns a failure before the body is parsed, so error bodies
            // are never decoded as UpdateEmailResponse.
            if (response.status.value !in HttpStatusRange.SUCCESS.range) {
                return@run Result.failure(response.handleHttpError())
            }
            val updateEmailResponse = response.body<UpdateEmailResponse>()
            val updatedSessionData = updateEmailResponse.accessData.toSessionAccessData()
            // The session is replaced only after a successful response has been decoded; any
            // earlier failure leaves the stored session as it was.
            createSession(response, updatedSessionData)

            Result.success(updateEmailResponse)
        }.onFailure {
            Logger.e(it) { "Error is: $it" }
            // Rethrown even though it is wrapped in a Result, so callers never get a failed Result
            // back and must catch instead.
            throw it
        }
    }

}
