/*
 * Sends a Request through Ktor and reports the outcome only through callbacks, never by returning
 * or throwing. The request builder takes the request's URL, method, headers and parameters, and
 * always sets User-Agent from the injected DeviceContext. A 2xx body is wrapped as a NativeStream
 * and handed to the success task, and any error that task returns goes to onError. Other statuses
 * and caught network failures become NetworkApiException or NetworkApiTimeoutException for
 * onError. The HttpClient is closed on every exit path.
 */
package com.sky.core.player.sdk.addon.networkLayer

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.serialization.NativeStream
import io.ktor.client.HttpClient
import io.ktor.client.network.sockets.SocketTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.takeFrom
import java.io.IOException
import org.kodein.di.DI
import org.kodein.di.instance

class KtorNetworkApi(private val kodein: DI, private val client: HttpClient) : NetworkApi {

    private val requestManager = HttpRequestBuilderFactory()
    private val deviceContext: DeviceContext by kodein.instance()

    /**
     * Inclusive range: 204 counts as success, 300 does not.
     */
    private val SUCCESS = 200..299

    override suspend fun call(
        request: Request,
        onSuccessFailableCallback: NetworkApi.OnSuccessGuardedTask?,
        onError: ((error: NetworkApiException) -> Unit)?
    ) {
        try {
            val response = HttpStatement(makeHttpRequestBuilder(request), client)
                .execute()

            val code = response.status.value
            if (isSuccess(code)) {
                val stream = NativeStream.fromByteReadChannel(response.bodyAsChannel())
                // A non-null error returned by the success task is forwarded to onError, and the
                // stream is closed only after the task returns.
                onSuccessFailableCallback?.invoke(stream)?.let { error -> onError?.invoke(error) }
                stream.close()
                return
            }

            // Reached when the client returns a non-2xx status without throwing, so the server
            // body is not read here.
            onError?.let { onError(NetworkApiException(serverMessage = "", code = code)) }

        } catch (e: ResponseException) {
            // Thrown when response validation rejects the status, and the body text becomes the
            // server message.
            onError?.let { onError(NetworkApiException(e.response.bodyAsText(), e.response.status.value)) }
        } catch (e: HttpRequestTimeoutException) {
            onError?.let { onError(makeNetworkApiTimeoutException(e)) }
        } catch (e: SocketTimeoutException) {
            onError?.let { onError(makeNetworkApiTimeoutException(e)) }
        } catch (e: IOException) {
            onError?.let { onError(makeNetworkApiException(e)) }
        } finally {
            client.close()
        }
    }

    private fun isSuccess(code: Int) = SUCCESS.contains(code)

    private fun makeHttpRequestBuilder(request: Request): HttpRequestBuilder {
        // put replaces any User-Agent the caller supplied, so {User-Agent: x, A: b} sends A: b
        // with the device's agent.
        val headers = request.headers
            .toMutableMap()
            .apply { put("User-Agent", deviceContext.getUserAgent()) }
            .toMap()
        return requestManager.builder(request)
            .apply {
                url.takeFrom(request.url)
                method = request.httpMethod
                headers.forEach { (key, value) -> header(key, value) }
                request.parameters?.forEach { (key, value) ->
                    parameter(
                        key,
                        value
                    )
                }
            }
    }

    /**
     * Falls back to toString when the exception has no message, and code stays null because no
     * status was obtained.
     */
    private fun makeNetworkApiException(throwable: Throwable): NetworkApiException =
        NetworkApiException(serverMessage = throwable.message ?: throwable.toString(), code = null)

    private fun makeNetworkApiTimeoutException(throwable: Throwable): NetworkApiTimeoutException =
        NetworkApiTimeoutException(message = throwable.message ?: throwable.toString())

}
