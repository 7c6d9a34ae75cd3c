/*
 * Builds ktor requests whose total request timeout is taken from the given request.
 */
package com.sky.core.player.sdk.addon.networkLayer

import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder

internal class HttpRequestBuilderFactory() {
    fun builder(request: Request): HttpRequestBuilder = HttpRequestBuilder().apply {
        timeout {
            requestTimeoutMillis = request.timeout
        }
    }
}
