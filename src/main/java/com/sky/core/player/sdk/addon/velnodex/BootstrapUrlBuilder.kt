/*
 * Declares the contract for turning playout, user, session and asset data into a bootstrap URL,
 * with one method per kind of stream. Each result is nullable, so callers must handle a missing
 * URL. The live and SLE variants are suspend functions and must be called from a coroutine.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData

/**
 * Class to build the VelnoDex bootstrap url from either:
 * - live channel details
 * - a live vod url
 * - a SLE asset id
 */
internal interface BootstrapUrlBuilder {
    suspend fun buildLiveUrl(
        assetId: String,
        isPrefetch: Boolean,
        userMetadata: UserMetadata,
        sessionData: SessionData,
        assetMetadata: AssetMetadata,
        playoutResponseData: CommonPlayoutResponseData,
    ): String?

    fun buildVodUrl(
        playoutResponseData: CommonPlayoutResponseData,
        userMetadata: UserMetadata,
    ): String?

    suspend fun buildSLEUrl(
        userMetadata: UserMetadata,
        isPrefetch: Boolean,
        sessionData: SessionData,
        assetMetadata: AssetMetadata,
        playoutResponseData: CommonPlayoutResponseData,
    ): String?
}
