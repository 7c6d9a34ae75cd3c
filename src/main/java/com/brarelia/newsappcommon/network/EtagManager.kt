/*
 * Derives store keys from request URLs and forwards confirm, remove and clear calls to an
 * EtagStore using those keys.
 */
package com.brarelia.newsappcommon.network

import okhttp3.Request
import okio.ByteString
import java.nio.charset.Charset
import java.security.MessageDigest

class EtagManager(private val etagStore: EtagStore) {

    interface EtagStore {
        fun getEtag(key: String): String?
        fun putEtag(key: String, etag: String)
        fun confirmEtag(key: String)
        fun clearEtags()
        fun removeEtag(key: String)
    }

    fun confirmEtag(request: Request) {
        etagStore.confirmEtag(getKey(request))
    }

    fun removeEtag(request: Request) {
        etagStore.removeEtag(getKey(request))
    }

    fun clearEtags() {
        etagStore.clearEtags()
    }

    /**
     * The key is the lowercase hex MD5 of the full URL in UTF-8, so requests that differ only in
     * method or headers share one key.
     */
    fun getKey(request: Request): String {
        val md5bytes = MessageDigest.getInstance("MD5")
                .digest(request.url.toString().toByteArray(Charset.forName("UTF-8")))
        return ByteString.of(*md5bytes).hex()
    }

}
