/*
 * OkHttp interceptor that makes requests conditional using a stored ETag, keyed by EtagManager's
 * URL hash. It then stores, keeps or drops that ETag depending on the response.
 */
package com.brarelia.newsappcommon.network

import okhttp3.Interceptor
import okhttp3.Response

class EtagInterceptor (
        private val etagManager: EtagManager,
        private val etagStore: EtagManager.EtagStore
):Interceptor{

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // No-cache requests get no If-None-Match header, but their response still updates the
        // store below.
        if (!request.cacheControl.noCache) {
            val key = etagManager.getKey(request)
            val eTag = etagStore.getEtag(key)
            if (eTag != null) {
                request = request.newBuilder().addHeader("If-None-Match", eTag).build()
            }
        }

        val response = chain.proceed(request)
        if (response.isSuccessful && response.header("ETag") != null) {
            val key = etagManager.getKey(request)
            etagStore.putEtag(key, response.header("ETag") ?: "")
        } else if (response.code != 304) {
            etagStore.removeEtag(etagManager.getKey(request))
        }

        return response
    }
}
