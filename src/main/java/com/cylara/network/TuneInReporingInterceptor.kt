package com.cylara.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Signs each request to the radio directory's reporting API with the app's API key (header
 * "x-api-key"); without a key the request goes out unchanged.
 */
class TuneInReporingInterceptor(private val apiKey: String?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (apiKey.isNullOrEmpty()) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("x-api-key", apiKey).build())
    }
}
