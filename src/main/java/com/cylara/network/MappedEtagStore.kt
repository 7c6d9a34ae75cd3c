package com.cylara.network

import com.brarelia.newsappcommon.network.EtagManager

/**
 * In-memory [EtagManager.EtagStore]: a put ETag is pending, and only a confirmed one is sent
 * with the next request.
 */
class MappedEtagStore : EtagManager.EtagStore {
    private val pending = HashMap<String, String>()
    private val confirmed = HashMap<String, String>()

    @Synchronized
    override fun getEtag(key: String): String? = confirmed[key]

    @Synchronized
    override fun putEtag(key: String, etag: String) {
        pending[key] = etag
    }

    @Synchronized
    override fun confirmEtag(key: String) {
        pending.remove(key)?.let { confirmed[key] = it }
    }

    @Synchronized
    override fun clearEtags() {
        pending.clear()
        confirmed.clear()
    }

    @Synchronized
    override fun removeEtag(key: String) {
        pending.remove(key)
        confirmed.remove(key)
    }
}
