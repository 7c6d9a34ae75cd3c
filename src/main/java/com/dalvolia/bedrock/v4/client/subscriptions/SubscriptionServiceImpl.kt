/*
 * Fetches the signed-in user's subscriptions and posts purchase receipts to the client's backend
 * over Ktor, using the configured client id, base URL and brand. Each request first gets an auth
 * token and the user id, then builds the URL from the route's path parts. Transport and
 * serialization failures become this library's exception types and are logged. Non-success
 * statuses go to handleHttpError, and only successful responses are deserialized. After a
 * successful post, the receipt overload can also refresh the user's entitlements through
 * ProfileService.
 */
package com.dalvolia.bedrock.v4.client.subscriptions

import co.touchlab.kermit.Logger
import com.dalvolia.bedrock.v4.client.Route
import com.dalvolia.bedrock.v4.client.profile.ProfileService
import com.dalvolia.bedrock.v4.client.subscriptions.model.GetUserSubscriptionsResponse
import com.dalvolia.bedrock.v4.client.subscriptions.model.PostPaymentReceipt
import com.dalvolia.bedrock.v4.client.subscriptions.model.PostPaymentReceiptResponse
import com.dalvolia.bedrock.v4.config.ClientBaseUrl.Companion.toClientUrl
import com.dalvolia.bedrock.v4.core.Service
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.dalvolia.bedrock.v4.core.failure.DependencyNotRegisteredException
import com.dalvolia.bedrock.v4.core.failure.NoInternetException
import com.dalvolia.bedrock.v4.core.failure.SerializationErrorException
import com.dalvolia.bedrock.v4.core.failure.UnknownErrorException
import com.dalvolia.bedrock.v4.core.locator.Container
import com.dalvolia.bedrock.v4.utils.HttpStatusRange
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.appendEncodedPathSegments
import io.ktor.http.contentType
import io.ktor.serialization.JsonConvertException
import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException

internal class SubscriptionServiceImpl : Service(), SubscriptionService {
    /**
     * Gets a user's subscription history as a GetUserSubscriptionsResponse object
     */
    override suspend fun getUserSubscriptions(): GetUserSubscriptionsResponse {
        // Configuration is read on each call, so a changed client id or base URL applies to the
        // next request.
        val configuration = clientProvider.configuration
        val clientId = configuration.clientId
        val clientBaseUrl = toClientUrl(configuration.clientBaseUrl)
        val client = httpClient

        val call = try {
            // Both values are requested before the builder runs and are only awaited inside it,
            // once the content type and refresh-token check are set.
            val readOnlyToken = getReadOnlyToken()
            val userId = getUserId()

            client.get {
                contentType(ContentType.Application.Json)
                checkIfRefreshTokenIsExpired()
                setAuthKey(readOnlyToken.await())
                val user = userId.await()
                url {
                    protocol = clientBaseUrl.protocol
                    host = clientBaseUrl.host
                    // Each part is appended as an already-encoded segment, so the ids go into the
                    // path exactly as they come back from getPathParts.
                    getPathParts(Route.USER_SUBSCRIPTIONS_GET, clientId, user).forEach { part ->
                        appendEncodedPathSegments(part)
                    }
                }
            }
        } catch (e: UnresolvedAddressException) {
            // The host could not be resolved, which is reported as having no connection.
            throw NoInternetException().logError()
        } catch (e: SerializationException) {
            throw SerializationErrorException(e).logError()
        } catch (e: JsonConvertException) {
            throw SerializationErrorException(e).logError()
        } catch (e: CancellationException) {
            // Do not override the current coroutine state
            throw e
        } catch (e: BedrockException) {
            // Pass through any handled exceptions
            throw e
        } catch (e: Exception) {
            throw UnknownErrorException(e).logError()
        }

        // Any status outside HttpStatusRange.SUCCESS.range becomes the exception built by
        // handleHttpError and is logged before it is thrown.
        if (call.status.value !in HttpStatusRange.SUCCESS.range) throw handleHttpError(call).logError()

        // The body is only deserialized once the status check above has passed.
        return call.body()
    }

    /**
     * Posts a purchase receipt
     * @param [receipt] The purchase receipt
     * @param [refreshEntitlements] Refresh Entitlements if success
     */
    override suspend fun postPaymentReceipt(receipt: PostPaymentReceipt, refreshEntitlements: Boolean): PostPaymentReceiptResponse {
        // ProfileService is resolved before anything is posted, so a missing registration fails
        // before a receipt is sent.
        val profileService = Container.resolve(ProfileService::class) ?: throw DependencyNotRegisteredException(ProfileService::class)

        return postPaymentReceipt(receipt).also {
            // Entitlements refresh only when both flags are true: with success false, or
            // refreshEntitlements false, the response is returned unchanged.
            if (it.success && refreshEntitlements) {
                profileService.refreshEntitlements()
            }
        }
    }

    /**
     * Posts a purchase receipt
     * @param [receipt] The purchase receipt
     */
    suspend fun postPaymentReceipt(receipt: PostPaymentReceipt): PostPaymentReceiptResponse {
        // Posts the receipt without any entitlement refresh and uses a read-write token rather
        // than the read-only one used for the subscription fetch.
        val configuration = clientProvider.configuration
        val clientId = configuration.clientId
        val clientBaseUrl = toClientUrl(configuration.clientBaseUrl)
        val brand = configuration.brand
        val client = httpClient

        val call = try {
            val readWriteToken = getReadWriteToken()
            val userId = getUserId()

            client.post {
                // The configured brand is passed to receipt.toRequest, so the request body depends
                // on configuration as well as on the receipt.
                setBody(receipt.toRequest(brand))
                contentType(ContentType.Application.Json)
                checkIfRefreshTokenIsExpired()
                setAuthKey(readWriteToken.await())
                val user = userId.await()
                url {
                    protocol = clientBaseUrl.protocol
                    host = clientBaseUrl.host
                    getPathParts(Route.USER_POST_PAYMENT_RECEIPT, clientId, user).forEach { part ->
                        appendEncodedPathSegments(part)
                    }
                }
            }
        } catch (e: UnresolvedAddressException) {
            throw NoInternetException().logError()
        } catch (e: SerializationException) {
            throw SerializationErrorException(e).logError()
        } catch (e: JsonConvertException) {
            throw SerializationErrorException(e).logError()
        } catch (e: CancellationException) {
            // Do not override the current coroutine state
            throw e
        } catch (e: BedrockException) {
            // Pass through any handled exceptions
            throw e
        } catch (e: Exception) {
            throw UnknownErrorException(e).logError()
        }

        if (call.status.value !in HttpStatusRange.SUCCESS.range) throw handleHttpError(call).logError()

        return call.body()
    }

    /**
     * Returns the same throwable after logging it, so it can be used directly in a throw
     * expression.
     */
    private fun Throwable.logError(): Throwable = apply {
        Logger.e(this) { "Error is: $this" }
    }
}
