/*
 * Fetches and updates the current user's newsletter subscriptions on the client host over HTTP
 * with Ktor, using a GET and a PATCH to the same route built from the client id and the user id.
 * Both methods read the client id and base URL from `clientProvider.configuration`. Each one maps
 * network and JSON exceptions to the library's failure types inside a `run` block, and any
 * non-success status goes to `handleHttpError`. Failures produced in that block are logged and
 * then rethrown by `getOrThrow`, so callers get either the decoded body or an exception, never a
 * `Result`.
 */
package com.dalvolia.bedrock.v4.client.newsletter

import co.touchlab.kermit.Logger

import com.dalvolia.bedrock.v4.client.Route
import com.dalvolia.bedrock.v4.client.newsletter.model.GetNewslettersResponse
import com.dalvolia.bedrock.v4.client.newsletter.model.UpdateNewsletterForm
import com.dalvolia.bedrock.v4.config.ClientBaseUrl
import com.dalvolia.bedrock.v4.core.Service
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.dalvolia.bedrock.v4.core.failure.NoInternetException
import com.dalvolia.bedrock.v4.core.failure.RequiredFieldException
import com.dalvolia.bedrock.v4.core.failure.SerializationErrorException
import com.dalvolia.bedrock.v4.core.failure.UnknownErrorException
import com.dalvolia.bedrock.v4.model.MessageResponse
import com.dalvolia.bedrock.v4.utils.HttpStatusRange

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.appendEncodedPathSegments
import io.ktor.http.contentType
import io.ktor.serialization.JsonConvertException

import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.CancellationException

import kotlinx.serialization.SerializationException

internal class NewsletterServiceImpl: NewsletterService, Service() {
    override suspend fun getNewsletters(): GetNewslettersResponse {
        /**
         * Context: Get newsletters for the current user
         * Host: Client
         * Pre-Req: Read-Only Access Token
         */
        val configuration = clientProvider.configuration

        val clientId = configuration.clientId

        val url = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)

        val client = httpClient

        // The `run` block lets each catch branch leave early with `return@run` and a failed
        // `Result`, while a response that arrives falls through to the status check.
        val result: Result<GetNewslettersResponse> = run {
            val response = try {
                client.get {
                    // The token and user id are both started here and awaited only later, so the
                    // lookups can run while the content type and refresh-token check are handled.
                    val readOnlyToken = getReadOnlyToken()

                    val userId = getUserId()

                    contentType(ContentType.Application.Json)
                    checkIfRefreshTokenIsExpired()
                    // This GET uses `setAuthKeyAttribute` with the read-only token, whereas
                    // `updateNewsletter` uses `setAuthKey` with the read-write token.
                    setAuthKeyAttribute(readOnlyToken.await())
                    val userIdValue = userId.await()
                    // Only the protocol and host come from the configured base URL.
                    // `appendEncodedPathSegments` treats the route, client id and user id parts as
                    // already encoded, so it does not escape them again.
                    url {
                        protocol = url.protocol
                        host = url.host
                        getPathParts(
                            Route.NEWSLETTER_GET_UPDATE,
                            clientId,
                            userIdValue
                        ).forEach { appendEncodedPathSegments(it) }
                    }
                }
            } catch (
                e: UnresolvedAddressException
            ) {
                return@run Result.failure(NoInternetException())
            } catch (
                e: SerializationException
            ) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (
                e: JsonConvertException
            ) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (
                e: CancellationException
            ) {
                // Cancellation has to be rethrown before the generic `Exception` branch, or that
                // branch would turn coroutine cancellation into an `UnknownErrorException`.
                throw e
            } catch (
                e: BedrockException
            ) {
                // The library's own exceptions propagate unchanged and skip the logging at the
                // end, because they never become a `Result`.
                throw e
            } catch (
                e: Exception
            ) {
                return@run Result.failure(UnknownErrorException(e))
            }

            // A status inside `HttpStatusRange.SUCCESS` decodes the body. Any other status, for
            // example a 404, becomes whatever exception `handleHttpError` builds from the
            // response.
            if (response.status.value in HttpStatusRange.SUCCESS.range) {
                Result.success(response.body<GetNewslettersResponse>())
            } else {
                Result.failure(handleHttpError(response))
            }
        }

        // This logs only failed Results. `getOrThrow` then returns the decoded value or throws the
        // stored exception.
        return result.onFailure { error ->
            Logger.e(throwable = error) { "Error is: $error" }
        }.getOrThrow()
    }

    override suspend fun updateNewsletter(form: UpdateNewsletterForm): MessageResponse {
        /**
         * Context: Update the current user's newsletter subscriptions
         * Host: Client
         * Pre-Req: Read-Write Access Token
         */
        val configuration = clientProvider.configuration

        val clientId = configuration.clientId

        val url = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)

        // Brand is needed only here, where `form.toRequest` uses it to build the PATCH body.
        val brand = configuration.brand

        val client = httpClient

        val result: Result<MessageResponse> = run {
            val response = try {
                //Required Fields
                if (form.subscriptions.isEmpty()) {
                    throw RequiredFieldException("subscriptions")
                }

                client.patch {
                    val readWriteToken = getReadWriteToken()
                    val userId = getUserId()

                    contentType(ContentType.Application.Json)
                    checkIfRefreshTokenIsExpired()
                    setAuthKey(readWriteToken.await())
                    // The body is the request object built from the form and brand, sent as JSON
                    // according to the content type set above.
                    setBody(form.toRequest(brand))
                    val userIdValue = userId.await()
                    url {
                        protocol = url.protocol
                        host = url.host
                        getPathParts(
                            Route.NEWSLETTER_GET_UPDATE,
                            clientId,
                            userIdValue
                        ).forEach { appendEncodedPathSegments(it) }
                    }
                }
            } catch (
                e: UnresolvedAddressException
            ) {
                return@run Result.failure(NoInternetException())
            } catch (
                e: SerializationException
            ) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (
                e: JsonConvertException
            ) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (
                e: CancellationException
            ) {
                throw e
            } catch (
                e: BedrockException
            ) {
                throw e
            } catch (
                e: Exception
            ) {
                return@run Result.failure(UnknownErrorException(e))
            }

            if (response.status.value in HttpStatusRange.SUCCESS.range) {
                // On success the server's reply is decoded as a `MessageResponse` rather than
                // echoing the updated subscriptions.
                Result.success(response.body<MessageResponse>())
            } else {
                Result.failure(handleHttpError(response))
            }
        }

        return result.onFailure { error ->
            Logger.e(throwable = error) { "Error is: $error" }
        }.getOrThrow()
    }

}
