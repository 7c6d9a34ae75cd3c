package com.brarelia.newsappcommon.network

import com.squareup.okhttp.Interceptor
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response
import com.squareup.okhttp.internal.Util
import java.net.HttpURLConnection.HTTP_NOT_MODIFIED

/**
 * A subclass of [OkHttpClient] which automatically manages etags. It takes as
 * its only constructor parameter an implementation of the etag storage provided
 * by [EtagStore].
 */

open public class ManagedEtagOkHttpClient(private val etagStore: EtagStore) : OkHttpClient() {

    /**
     * Every request through this client passes this interceptor, so etags are read and updated
     * without callers doing anything.
     */
    init {
        interceptors().add(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain?): Response? {
                var request: Request? = chain!!.request()
                // Requests marked no-cache never get If-None-Match, so the server must send a full
                // body.
                if (!request!!.cacheControl().noCache()) {
                    val etag = etagStore.getEtag(getKey(request))
                    if (etag != null) {
                        request = request.newBuilder().addHeader("If-None-Match", etag).build()
                    }
                }
                val response = chain.proceed(request)
                if (response!!.isSuccessful() && response.header("ETag") != null) {
                    // A successful response with an ETag replaces the stored one; a 304 keeps it,
                    // and any other response drops it so a stale etag is not resent.
                    etagStore.putEtag(getKey(request), response.header("ETag"))
                } else if (response.code() != HTTP_NOT_MODIFIED) {
                    etagStore.removeEtag(getKey(request))
                }
                return response
            }
        })
    }

    /**
     * Keys are the MD5 hex of the full URL, so requests differing only in query string get
     * separate etags.
     */
    private fun getKey(request: Request?): String {
        return Util.md5Hex(request!!.urlString())
    }

    /**
     * Marks the supplied request's associated etag for persistence.
     * @param request the request from which to confirm its associated etag
     */
    fun confirmEtag(request: Request) {
        // Uses the same URL-derived key as the interceptor, so the request passed here must have
        // the URL that stored the etag.
        etagStore.confirmEtag(getKey(request))
    }

    /**
     * Clears all stored etags
     */
    fun clearEtags() {
        etagStore.clearEtags()
    }

    /**
     * Provides etag storage interface for [ManagedEtagOkHttpClient]
     */
    interface EtagStore {
        /**
         * @param key the key for the etag
         * @return the etag associated with the key
         */
        fun getEtag(key: String?): String?

        /**
         * Saves an etag with a given key
         * @param key the key for the etag
         * @param etag the etag itself
         */
        fun putEtag(key: String?, etag: String)

        /**
         * Marks the key's etag as confirmed
         * @param key the key for the etag
         */
        fun confirmEtag(key: String?)

        /**
         * Removes the key's etag
         * @param key the key for the etag
         */
        fun removeEtag(key: String?)

        /**
         * Removes all etags
         */
        fun clearEtags()
    }
}
