// Stand-in for the core player SDK (not served by Maven Central): the app's source of playout data.
package com.sky.core.player.sdk.ovpService

import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.util.Capabilities

interface OVPIntegrationProvider {
    fun getLivePlayoutData(sessionItem: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, isPrefetch: Boolean, isVariantCapable: Boolean, callback: Completable, sessionCapabilities: Capabilities)
    fun getEventPlayoutData(sessionItem: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, isPrefetch: Boolean, isVariantCapable: Boolean, callback: Completable, sessionCapabilities: Capabilities)
    fun getVodPlayoutData(sessionItem: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, isPrefetch: Boolean, callback: Completable, sessionCapabilities: Capabilities)
    fun getPreviewPlayoutData(sessionItem: OvpSessionItem, sessionMetadata: SessionMetadata?, callback: Completable, sessionCapabilities: Capabilities)
    fun initiateDownload(contentId: String, maturityRating: Int?, callback: Completable)
    fun finaliseDownload(transactionId: String, callback: Completable)
    fun cancelDownload(transactionId: String, callback: Completable)
    fun confirmSingleDeleteDownload(transactionId: String, callback: Completable)
    fun sendHeartbeat(ovpSessionItem: OvpSessionItem, sessionMetadata: SessionMetadata, streamPosition: () -> Long, callback: Completable)
    fun stopHeartbeat(ovpSessionItem: OvpSessionItem)
    fun setBookmark(sessionItem: OvpSessionItem, sessionMetadata: SessionMetadata, bookmark: Long, timestamp: Long, callback: Completable)
}
