/*
 * Value holder for one download's identifiers, URL, local download state and OVP state, plus a
 * composite id. Equality, hashing and text are written out by hand over all seven fields.
 */
package com.sky.core.player.sdk.db

import com.sky.core.player.sdk.common.downloads.DownloadState
import com.sky.core.player.sdk.common.downloads.OvpDownloadState

/**
 * id defaults to transactionId and contentId joined by a slash, so transaction "t1" and content
 * "c9" give "t1/c9"; a caller can pass a different id.
 */
class OfflineState(
    val contentId: String,
    val transactionId: String,
    val assetId: String,
    val url: String,
    val state: DownloadState,
    val ovpState: OvpDownloadState,
    val id: String = "$transactionId/$contentId",
) {
    companion object

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OfflineState) return false

        if (contentId != other.contentId) return false
        if (transactionId != other.transactionId) return false
        if (assetId != other.assetId) return false
        if (url != other.url) return false
        if (state != other.state) return false
        if (ovpState != other.ovpState) return false
        // id is compared as well, so two objects with the same other fields but different explicit
        // ids are not equal.
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = contentId.hashCode()
        result = 31 * result + transactionId.hashCode()
        result = 31 * result + assetId.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + ovpState.hashCode()
        // Hashes the same seven fields in the same order as equals, so equal objects get equal
        // hashes.
        result = 31 * result + id.hashCode()
        return result
    }

    override fun toString(): String {
        return "OfflineState(" +
                "contentId=$contentId, " +
                "transactionId=$transactionId, " +
                "assetId=$assetId, " +
                "url=$url, " +
                "state=$state, " +
                "ovpState=$ovpState, " +
                "id=$id" +
                ")"
    }


}
