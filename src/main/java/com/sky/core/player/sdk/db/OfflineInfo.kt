/*
 * Value holder for one offline item's bookmark, timestamp and optional metadata map, with
 * equality, hashing and text written out by hand over all four fields.
 */
package com.sky.core.player.sdk.db

class OfflineInfo(
    val contentId: String,
    val bookmark: Int,
    val timestamp: Long = System.currentTimeMillis(),
    val metadata: HashMap<*, *>?
) {
    companion object

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OfflineInfo) return false

        if (contentId != other.contentId) return false
        if (bookmark != other.bookmark) return false
        if (timestamp != other.timestamp) return false
        // Map equality treats two null metadata values as equal but null and an empty map as
        // different.
        if (metadata != other.metadata) return false

        return true
    }

    override fun hashCode(): Int {
        var result = contentId.hashCode()
        result = 31 * result + bookmark.hashCode()
        result = 31 * result + timestamp.hashCode()
        // Null metadata hashes as 0, which keeps hashCode in step with equals.
        result = 31 * result + (metadata?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OfflineInfo(" +
                "contentId=$contentId, " +
                "bookmark=$bookmark, " +
                "timestamp=$timestamp, " +
                "metadata=$metadata" +
                ")"
    }
}
