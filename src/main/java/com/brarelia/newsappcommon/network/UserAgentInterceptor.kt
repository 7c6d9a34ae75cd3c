/*
 * Stamps every outgoing OkHttp request with a User-Agent built from device and app info, then
 * passes the rebuilt request down the chain.
 */
package com.brarelia.newsappcommon.network

import com.brarelia.newsappcommon.utils.DeviceInfoUtils
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Add custom user agent to your network calls.
 *
 */
class UserAgentInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader appends rather than replaces, so a User-Agent already on the request stays
        // beside the new one.
        val authenticatedRequest = chain.request().newBuilder()
                .addHeader("User-Agent", DeviceInfoUtils.getUserAgentWithAppInfo())
                .build()
        return chain.proceed(authenticatedRequest)
    }
}
