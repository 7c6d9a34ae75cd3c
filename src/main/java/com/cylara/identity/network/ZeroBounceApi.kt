/*
 * Checks an address with a GET to the configured ZeroBounce URL, sending the address as the email
 * query parameter, and decodes the text body with the shared format into a ZeroBounceResponse.
 */
package com.cylara.identity.network

import com.cylara.identity.IDMContext
import com.cylara.identity.format
import com.cylara.identity.network.responses.ZeroBounceResponse
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText

/** Checks an e-mail address with the ZeroBounce service before an account is made. */
interface ZeroBounceApi {
    suspend fun validate(email: String?): ZeroBounceResponse
}

internal class ZeroBounceMobileApiImpl(private val context: IDMContext) : ZeroBounceApi {
    /**
     * One OkHttp-backed client per instance, reused for every call.
     */
    private val client = HttpClient(OkHttp)

    override suspend fun validate(email: String?): ZeroBounceResponse =
        format.decodeFromString(client.get(context.zeroBounceUrl) { parameter("email", email) }.bodyAsText())
}
