package com.cylara.network

import java.security.MessageDigest
import okhttp3.Request
import okio.ByteString.Companion.toByteString

/**
 * Keeps the ETag of each fetched URL in an [EtagStore], keyed by the MD5 of the URL. A new ETag
 * is pending until the caller confirms it (after parsing) or removes it.
 */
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

    fun getKey(request: Request): String =
        MessageDigest.getInstance("MD5").digest(request.url.toString().toByteArray(Charsets.UTF_8)).toByteString().hex()
}
