package com.calrara.streamsentrycore.util

import android.util.Log
import com.calrara.streamsentrycore.model.ExternalMetadataObject
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.ovp.FullEventReplayPlayoutResponse
import com.sky.core.player.sdk.common.ovp.LivePlayoutResponse
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PreviewPlayoutResponse
import com.sky.core.player.sdk.common.ovp.SingleLiveEventPlayoutResponse
import com.sky.core.player.sdk.common.ovp.VodPlayoutResponse
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.ovpService.OVPIntegrationProvider
import com.sky.core.player.sdk.util.Capabilities

class VPIP : OVPIntegrationProvider {

    private val TAG:String = "VPIP"

    /**
     * This is the source of all playout data in this class. It is mutable and read on each
     * request, so replacing it affects later requests only.
     */
    var externalMetadataObject: ExternalMetadataObject? = null


    override fun getLivePlayoutData(
        sessionItem: OvpSessionItem,
        sessionMetadata: SessionMetadata?,
        journeyContext: JourneyContext?,
        isPrefetch: Boolean,
        isVariantCapable: Boolean,
        callback: Completable,
        sessionCapabilities: Capabilities
    ) {
        if (sessionItem.assetType != PlaybackType.Linear) {
            callback.onError(Exception("Asset type must be PlaybackType.Linear"))
            return
        }

        // Every field is read from externalMetadataObject when the call runs, so it must be set
        // before playout is requested. If it is null, the URL and videoId fall back to empty
        // strings.
        val response = LivePlayoutResponse(
            original = OVP.Session.Original(
                streamUrl = externalMetadataObject?.playbackMetadata?.mediaUrl ?: ""
            ),
            protection = getProtection(sessionItem.assetType),
            asset = getAsset(),
            thirdParty = getThirdParties(),
            videoId = externalMetadataObject?.assetMetadata?.videoId ?: "",
            nielsenAssetId = OVP.NielsenTrackingType.DCR
        )
        callback.onComplete(response)
    }

    override fun getEventPlayoutData(
        sessionItem: OvpSessionItem,
        sessionMetadata: SessionMetadata?,
        journeyContext: JourneyContext?,
        isPrefetch: Boolean,
        isVariantCapable: Boolean,
        callback: Completable,
        sessionCapabilities: Capabilities
    ) {
        if (sessionItem.assetType != PlaybackType.SingleLiveEvent) {
            callback.onError(Exception("Asset type must be PlaybackType.SingleLiveEvent"))
            return
        }

        // Unlike the live and VOD responses, videoId is passed through as nullable here, so a
        // missing asset ID stays null instead of becoming "".
        val response = SingleLiveEventPlayoutResponse(
            original = OVP.Session.Original(
                streamUrl = externalMetadataObject?.playbackMetadata?.mediaUrl ?: ""
            ),
            protection = getProtection(sessionItem.assetType),
            asset = getAsset(),
            thirdParty = getThirdParties(),
            videoId = externalMetadataObject?.assetMetadata?.videoId,
            nielsenAssetId = OVP.NielsenTrackingType.DCR
        )
        callback.onComplete(response)
    }

    override fun getVodPlayoutData(
        sessionItem: OvpSessionItem,
        sessionMetadata: SessionMetadata?,
        journeyContext: JourneyContext?,
        isPrefetch: Boolean,
        callback: Completable,
        sessionCapabilities: Capabilities
    ) {
        // VOD and Clip share one response builder. FullEventReplay has its own builder, and any
        // other type is reported through onError.
        when (sessionItem.assetType) {
            PlaybackType.VOD, PlaybackType.Clip -> getVodPlayoutResponse(sessionItem, callback)
            PlaybackType.FullEventReplay -> getFullEventReplayPlayoutResponse(
                sessionItem,
                callback
            )

            else -> callback.onError(
                Exception("Unsupported asset type for VOD playout data: ${sessionItem.assetType}")
            )
        }
    }

    override fun getPreviewPlayoutData(
        sessionItem: OvpSessionItem,
        sessionMetadata: SessionMetadata?,
        callback: Completable,
        sessionCapabilities: Capabilities
    ) {
        // Only PlaybackType.Preview is accepted here. Every other type goes to onError with the
        // type named in the message.
        when (sessionItem.assetType) {
            PlaybackType.Preview -> getPreviewPlayoutResponse(sessionItem, callback)
            else -> callback.onError(
                Exception("Unsupported asset type for preview playout data: ${sessionItem.assetType}")
            )
        }
    }

    override fun initiateDownload(
        contentId: String,
        maturityRating: Int?,
        callback: Completable
    ) {
        // The download, heartbeat and bookmark overrides only write a log line and do not touch
        // their callback.
        Log.d(TAG, "Initiate Download");
    }

    override fun finaliseDownload(
        transactionId: String,
        callback: Completable
    ) {
        Log.d(TAG, "Finalise Download");
    }

    override fun cancelDownload(
        transactionId: String,
        callback: Completable
    ) {
        Log.d(TAG, "Cancel Download");
    }

    override fun confirmSingleDeleteDownload(
        transactionId: String,
        callback: Completable
    ) {
        Log.d(TAG, "Confirm Single Delete Download");
    }

    override fun sendHeartbeat(
        ovpSessionItem: OvpSessionItem,
        sessionMetadata: SessionMetadata,
        streamPosition: () -> Long,
        callback: Completable
    ) {
        Log.d(TAG, "Send Heartbeat");
    }

    override fun stopHeartbeat(ovpSessionItem: com.sky.core.player.sdk.data.OvpSessionItem) {
        Log.d(TAG, "Stop Heartbeat");
    }

    override fun setBookmark(
        sessionItem: OvpSessionItem,
        sessionMetadata: SessionMetadata,
        bookmark: Long,
        timestamp: Long,
        callback: Completable
    ) {
        Log.d(TAG, "Set Bookmark");
    }

    private fun getPreviewPlayoutResponse(
        sessionItem: OvpSessionItem,
        callback: Completable
    ) {
        if (sessionItem.assetType != PlaybackType.Preview)
            callback.onError(Exception("Asset type must be PlaybackType.Preview"))

        // Preview responses carry only the URL, asset and Nielsen type, with no protection or
        // third-party data.
        val response = PreviewPlayoutResponse(
            original = OVP.Session.Original(
                streamUrl = externalMetadataObject?.playbackMetadata?.mediaUrl ?: ""
            ),
            asset = getAsset(),
            nielsenAssetId = OVP.NielsenTrackingType.DCR
        )
        callback.onComplete(response)
    }

    private fun getVodPlayoutResponse(
        sessionItem: OvpSessionItem,
        callback: Completable
    ) {
        if (sessionItem.assetType != PlaybackType.VOD && sessionItem.assetType != PlaybackType.Clip)
            callback.onError(Exception("Asset type must be PlaybackType.VOD or PlaybackType.Clip"))

        val response = VodPlayoutResponse(
            original = OVP.Session.Original(
                streamUrl = externalMetadataObject?.playbackMetadata?.mediaUrl ?: ""
            ),
            protection = getProtection(sessionItem.assetType),
            asset = getAsset(),
            thirdParty = getThirdParties(),
            videoId = externalMetadataObject?.assetMetadata?.videoId ?: "",
            nielsenAssetId = OVP.NielsenTrackingType.DCR
        )
        callback.onComplete(response)
    }

    private fun getFullEventReplayPlayoutResponse(
        sessionItem: OvpSessionItem,
        callback: Completable
    ) {
        if (sessionItem.assetType != PlaybackType.FullEventReplay)
            callback.onError(Exception("Asset type must be PlaybackType.FullEventReplay"))

        // This response carries no videoId. FullEventReplay is not in getProtection's Widevine
        // list, so it gets DrmType.None.
        val response = FullEventReplayPlayoutResponse(
            original = OVP.Session.Original(
                streamUrl = externalMetadataObject?.playbackMetadata?.mediaUrl ?: ""
            ),
            protection = getProtection(sessionItem.assetType),
            asset = getAsset(),
            thirdParty = getThirdParties(),
            nielsenAssetId = OVP.NielsenTrackingType.DCR
        )
        callback.onComplete(response)
    }

    // VOD, clips and linear streams are Widevine-protected; everything else is played in the clear
    private fun getProtection(assetType: PlaybackType): OVP.Protection {
        return when (assetType) {
            // The license URL is built on each call, so every protected response gets a fresh
            // value from DRMUtil.
            PlaybackType.VOD, PlaybackType.Clip, PlaybackType.Linear -> OVP.Protection(
                type = DrmType.Widevine,
                licenceToken = null,
                userId = null,
                licenceAcquisitionUrl = DRMUtil.constructLicenseAcquisitionUrl()
            )
            else -> OVP.Protection(
                type = DrmType.None,
                licenceToken = null,
                userId = null
            )
        }
    }

    /**
     * Every asset has a single CDN entry, and its URL is the same media URL used as the session's
     * original URL. Capabilities are always derived with Widevine, even for assets that
     * getProtection marks as unprotected.
     */
    private fun getAsset(): OVP.Asset {
        val cdnList = listOf(
            OVP.Cdn(
                name = "AKAMAI",
                url = externalMetadataObject?.playbackMetadata?.mediaUrl ?: ""
            )
        )

        return OVP.Asset(
            endpoints = cdnList,
            format = OVP.Capabilities.fromManifestUrl(
                manifestUrl = externalMetadataObject?.playbackMetadata?.mediaUrl ?: "",
                drmType = DrmType.Widevine
            )
        )
    }

    /**
     * Comscore c3 and the Freewheel data come from the external metadata. With no metadata, c3
     * becomes an empty string and the ad ID is null.
     */
    private fun getThirdParties(): OVP.ThirdParty {
        return OVP.ThirdParty(
            OVP.ComscoreData(
                userId = "",
                contentId = externalMetadataObject?.assetMetadata?.videoId ?: ""
            ),
            null,
            OVP.FreewheelData(
                null,
                externalMetadataObject?.assetMetadata?.externalAdId,
                "cmaf-dash-30fps-Acme-Oneapp-v1",
                null
            )
        )
    }
}
