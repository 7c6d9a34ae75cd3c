package com.cylara.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the stored ETag as If-None-Match and stores the ETag of a successful response; any other
 * answer than 304 drops the stored one.
 */
class EtagInterceptor(private val etagManager: EtagManager, private val etagStore: EtagManager.EtagStore) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val key = etagManager.getKey(request)
        if (!request.cacheControl.noCache) {
            etagStore.getEtag(key)?.let { request = request.newBuilder().addHeader("If-None-Match", it).build() }
        }
        val response = chain.proceed(request)
        val etag = response.header("ETag")
        if (response.isSuccessful && etag != null) {
            etagStore.putEtag(key, etag)
        } else if (response.code != 304) {
            etagStore.removeEtag(key)
        }
        return response
    }
}
