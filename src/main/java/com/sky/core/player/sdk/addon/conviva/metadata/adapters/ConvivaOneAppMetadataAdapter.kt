/*
 * Builds the metadata maps that the Conviva addon reports for OneApp playback by wrapping the
 * common Conviva adapter's state in a larger immutable Data value. initialiseAddon has to run
 * first, because it asks the common adapter for its CommonData and creates the Data instance that
 * every later callback receives. Each session or player callback returns a copy with one more
 * field set: asset metadata, the playout response, the first audio and subtitle tracks, or error
 * metadata mirrored from commonData. Data computes its content, ad and track maps lazily from its
 * own immutable fields, so each copy builds its maps at most once, when first read.
 */
package com.sky.core.player.sdk.addon.conviva.metadata.adapters

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.data.track.CommonTrackMetadata
import com.sky.core.player.addon.common.error.AddonError
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.internal.data.PlayerMetadata
import com.sky.core.player.addon.common.internal.util.formatDate
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.conviva.putAndDefaultToNA
import com.sky.core.player.sdk.addon.conviva.putUnlessNull
import com.sky.core.player.sdk.addon.conviva.data.ConvivaMetadata
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter
import com.sky.core.player.sdk.addon.metadata.CompositingMetadataAdapter
import java.util.Locale
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Conviva adapter for OneApp metadata, composited on top of the common Conviva adapter.
 * [contentMetadata] extends the common content metadata with OneApp fields, [adMetadata] extends
 * the common ad metadata when ad data and an ad break are available, and [trackMetadata] holds the
 * languages of the first audio and subtitle tracks that were set.
 */
internal class ConvivaOneAppMetadataAdapter(
    private val commonMetadataAdapter: AddonMetadataAdapter,
    private val obfuscatedMParticleProfileId: String,
    private val playerMetadata: PlayerMetadata?,
    private val playerName: String?,
) : CompositingMetadataAdapter<ConvivaOneAppMetadataAdapter.Data, CommonConvivaMetadataAdapter.CommonData>(commonMetadataAdapter) {

    /**
     * Exposes the nested common state so the compositing base class can work on it separately from
     * the OneApp fields.
     */
    override fun getCompositedMetadata(metadata: Data): CommonConvivaMetadataAdapter.CommonData = metadata.commonData

    /**
     * Puts an updated common state back in place through copy, so all OneApp-only fields survive
     * the update unchanged.
     */
    override fun compositeMetadata(metadata: Data, state: CommonConvivaMetadataAdapter.CommonData): Data =
        metadata.copy(commonData = state)

    /**
     * Delegates to the common adapter first and casts the result to CommonData, so a common
     * adapter returning any other type fails here with a ClassCastException. A null sessionOptions
     * throws IllegalStateException with the given message, because Data needs it for the
     * start-muted, prefetch and start-position values.
     */
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions?,
        userMetadata: UserMetadata?,
        sessionMetadata: SessionMetadata,
    ): Data {
        val commonData =
            commonMetadataAdapter.initialiseAddon(sessionItem, sessionOptions, userMetadata, sessionMetadata) as CommonConvivaMetadataAdapter.CommonData
        return Data(
            commonData = commonData,
            obfuscatedMParticleProfileId = obfuscatedMParticleProfileId,
            sessionOptions = checkNotNull(sessionOptions) { "session options can't be null" },
            playerName = playerName,
            playerMetadata = playerMetadata,
        )
    }

    /**
     * Stores the asset metadata that episode, season, genre, channel and sports fields read;
     * assetName and airDate read commonData.assetMetadata instead.
     */
    override fun sessionWillStart(metadata: Data, assetMetadata: AssetMetadata?) =
        metadata.copy(assetMetadata = assetMetadata)

    /**
     * The playout response supplies the rating and, for non-linear playback, the bookmark used as
     * a fallback start position.
     */
    override fun sessionDidStart(
        metadata: Data,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
    ): Data =
        metadata.copy(playoutResponseData = playoutResponseData, assetMetadata = assetMetadata)

    /**
     * Copies whatever playerErrorMetadata commonData currently holds into the top-level field; the
     * error argument itself is not read here.
     */
    override fun nativePlayerDidError(metadata: Data, error: CommonPlayerError) =
        metadata.copy(playerErrorMetadata = metadata.commonData.playerErrorMetadata)

    override fun sessionWillRetry(metadata: Data, error: CommonPlayerError) =
        metadata.copy(playerErrorMetadata = metadata.commonData.playerErrorMetadata)

    /**
     * The elvis keeps the first track ever recorded, so setting an English track and then a French
     * one still leaves English.
     */
    override fun nativePlayerDidSetAudioTrack(metadata: Data, audioTrack: CommonTrackMetadata): Data =
        metadata.copy(firstSetAudioTrack = metadata.firstSetAudioTrack ?: audioTrack)

    /**
     * A null text track leaves the field null, so a later non-null subtitle track can still become
     * the first one recorded.
     */
    override fun nativePlayerDidSetTextTrack(metadata: Data, textTrack: CommonTrackMetadata?): Data =
        metadata.copy(firstSetSubtitleTrack = metadata.firstSetSubtitleTrack ?: textTrack)

    override fun onCdnSwitched(metadata: Data, failoverUrl: String, failoverCdn: String, error: CommonPlayerError) =
        metadata.copy(playerErrorMetadata = metadata.commonData.playerErrorMetadata)

    /**
     * Same mirroring as for player errors, using the addon error metadata held by commonData.
     */
    override fun onAddonError(metadata: Data, error: AddonError): Data =
        metadata.copy(addonErrorMetadata = metadata.commonData.addonErrorMetadata)

    override fun onAdError(metadata: Data, error: CommonPlayerError, adData: AdData?, adBreak: AdBreakData) =
        metadata.copy(playerErrorMetadata = metadata.commonData.playerErrorMetadata)

    /**
     * Immutable snapshot of the session. The two error fields are exposed through ConvivaMetadata,
     * and the common fields are delegated to commonData.
     */
    data class Data(
        override val playerErrorMetadata: ConvivaMetadata.PlayerErrorMetadata? = null,
        override val addonErrorMetadata: ConvivaMetadata.AddonErrorMetadata? = null,
        private val adConfigMetadata: Map<String, Any> = emptyMap(),
        internal val commonData: CommonConvivaMetadataAdapter.CommonData,
        private val obfuscatedMParticleProfileId: String,
        private val playerName: String? = null,
        private val sessionOptions: CommonSessionOptions,
        private val playoutResponseData: CommonPlayoutResponseData? = null,
        private val assetMetadata: AssetMetadata? = null,
        private val playerMetadata: PlayerMetadata?,
        // these are both set only once when the first audio/subtitle track is set
        internal val firstSetAudioTrack: CommonTrackMetadata? = null,
        internal val firstSetSubtitleTrack: CommonTrackMetadata? = null,
    ) : ConvivaMetadata {

        // This getter and the ones after it read straight through to commonData, so they always
        // reflect the common state currently composited in.
        override val playerInfo: Map<String, Any> get() = commonData.playerInfo

        override val playbackType: CommonPlaybackType get() = commonData.playbackType

        override val playbackMetrics: Map<String, Any> get() = commonData.playbackMetrics

        override val renderedFrameRateFps: Int get() = commonData.renderedFrameRateFps

        override val playHeadTime: Long get() = commonData.playHeadTime

        override val droppedFrames: Int get() = commonData.droppedFrames

        override val currentBitrateKbps: Int get() = commonData.currentBitrateKbps

        override val durationChangedMetadata: Map<String, Any>? get() = commonData.durationChangedMetadata

        override val externalDisplayEventMetadata: Pair<String, Any>? get() = commonData.externalDisplayEventMetadata

        override val deviceHealthMetadata: Map<String, Any>? get() = commonData.deviceHealthMetadata

        override val adaptiveTrackSelectionMetadata: Map<String, Any>? get() = commonData.adaptiveTrackSelectionMetadata

        // Starts from the common content map, so any key written below with the same name replaces
        // the common value for that key.
        override val contentMetadata: Map<String, Any> by lazy {
            mutableMapOf<String, Any>().apply {
                putAll(commonData.contentMetadata)

                // correct playername
                putUnlessNull("Conviva.playerName", playerName)
                // app session
                put("appSessionId", obfuscatedMParticleProfileId)
                // app version
                put("appVersion", commonData.applicationBuildVersion)
                // application version
                put("version", commonData.applicationVersion)
                // Always present, since assetName falls back to the bracketed identifier alone
                // when no names are available.
                put("Conviva.assetName", assetName)
                // stringification of the sessionOptions start muted
                put("mutedVideoStart", sessionOptions.startMuted.toString())
                // video identifier
                put("videoId", commonData.identifier)
                // client encoding info -> assetEncInfo
                putUnlessNull("assetEncInfo", commonData.encodingInfo)
                putUnlessNull("brand", brand)
                putUnlessNull("deviceId", deviceId)
                // Duration in milliseconds as a Long, while contentLength below holds seconds as a
                // String; both are -1 for linear playback.
                putUnlessNull("Conviva.duration", assetDuration)
                putUnlessNull("contentLength", assetLength)
                putUnlessNull("episodeNumber", assetMetadata?.seriesMetadata?.episodeNumber?.toString())
                putUnlessNull("episodeTitle", assetMetadata?.seriesMetadata?.episodeTitle.takeIfNotBlank())
                putUnlessNull("geostation", commonData.userMetadata?.geostation)
                // Start-Pos: 0 for live, actual PlayerStartPosition for VOD
                putUnlessNull("playbackStartPosition", playbackStartPos?.toString())
                // store details about the player
                putUnlessNull("playerVendor", playerMetadata?.vendorPlayerName)
                putUnlessNull("playerVersion", playerMetadata?.vendorPlayerVersion)

                putUnlessNull("product", product)

                putUnlessNull("profile", commonData.userMetadata?.accountSegment?.firstOrNull())
                putUnlessNull("season", assetMetadata?.seriesMetadata?.seasonNumber?.toString())
                putUnlessNull("show", show)
                // Fixed literal values, so these two entries are written on every session.
                putUnlessNull("streamProtocol", "HLS")
                putUnlessNull("syndicator", commonData.userMetadata?.syndicator)
                putUnlessNull("tmsShowID", assetMetadata?.graceId)
                putUnlessNull("streamtype", commonData.streamType)
                putUnlessNull("language", language)
                putUnlessNull("channel", assetMetadata?.channelName)
                putUnlessNull("genre", assetMetadata?.genre)
                putUnlessNull("sport", assetMetadata?.sportsMetadata?.category)
                putUnlessNull("league", assetMetadata?.sportsMetadata?.league)
                putUnlessNull("stitchType", "SERVER")
                putUnlessNull("stitchVendor", stitchVendor)
                putUnlessNull("rating", playoutResponseData?.rating)
                // Prefetch flag stored as "true" or "false".
                putUnlessNull("prefetched", sessionOptions.isPrefetch.toString())
                putUnlessNull("mvpd", assetMetadata?.videoMvpd)
                putUnlessNull("entitlement", assetMetadata?.entitlement)
                putUnlessNull("isFromBackground", assetMetadata?.isFromBackground?.toString())
                putUnlessNull("videoInitialized", assetMetadata?.videoInitialized)
                putUnlessNull("eventType", assetMetadata?.eventType)
                // Air date formatted as a yyyy-MM-dd string, when commonData's asset metadata has
                // one.
                putUnlessNull("publicationDate", airDate)
            }
        }

        // Without both adData and adBreak in commonData the result is just the common ad map; the
        // smart cast in the branch below is what lets adData be dereferenced without a safe call.
        override val adMetadata: Map<String, Any> by lazy {
            mutableMapOf<String, Any>().apply {
                // might not have this
                putAll(commonData.adMetadata)

                // but if we do...
                if (commonData.adData != null && commonData.adBreak != null) {
                    // app session
                    put("appSessionId", obfuscatedMParticleProfileId)
                    // application version
                    put("version", commonData.applicationVersion)
                    // stringification of the sessionOptions start muted
                    put("mutedVideoStart", sessionOptions.startMuted.toString())
                    // is from bg
                    putAndDefaultToNA("isFromBackground", commonData.assetMetadata?.isFromBackground?.toString())
                    // video identifier
                    put("videoId", commonData.identifier)
                    // Both the creative id and the first creative id take the same insights value.
                    putAndDefaultToNA("c3.ad.creativeId", commonData.adData.convivaAdInsights?.creativeId)
                    putAndDefaultToNA("c3.ad.firstCreativeId", commonData.adData.convivaAdInsights?.creativeId)
                    putUnlessNull("c3.ad.adStitcher", "EMT")

                    // and more, if available
                    putUnlessNull("mrmCreativeRenditionID", commonData.adData.convivaAdInsights?.renditionId)

                    putUnlessNull("brand", brand)
                    putUnlessNull("deviceId", deviceId)
                    putUnlessNull("episodeTitle", assetMetadata?.seriesMetadata?.episodeTitle.takeIfNotBlank())
                    putUnlessNull("product", product)
                    putUnlessNull("show", show)
                    putUnlessNull("streamtype", commonData.streamType)

                    // and finally, if not available, use NA
                    putAndDefaultToNA("c3.ad.type", "NA")
                    putAndDefaultToNA("resellerName", "NA")
                    putAndDefaultToNA("mrmSiteSectionID", "NA")
                    putAndDefaultToNA("thirdPartyTagProvider", commonData.adData?.system)

                    // if ad insights not available...
                    putAndDefaultToNA("mrmResellerID", commonData.adData.convivaAdInsights?.adNetworkID)
                    putAndDefaultToNA("c3.ad.advertiserName", commonData.adData.convivaAdInsights?.advertiser)
                    putAndDefaultToNA("creativeDuration", commonData.adData.convivaAdInsights?.duration)
                    putAndDefaultToNA("siteSection", commonData.adData.convivaAdInsights?.sitesection)
                    putAndDefaultToNA("siteSectionTag", commonData.adData.convivaAdInsights?.csid)

                    // and anyway
                    putAndDefaultToNA("mrmCampaignID", commonData.adData?.huluCCR?.campaignId)
                    putAndDefaultToNA("placementName", commonData.adData?.huluCCR?.placementName)
                    putAndDefaultToNA("mrmPlacementID", commonData.adData?.huluCCR?.placementId)
                }
            }.toMap()
        }

        // Keys appear only for tracks actually recorded: with only an audio track set, the map has
        // just "language".
        override val trackMetadata: Map<String, Any> by lazy {
            buildMap<String, Any> {
                // if this was set...
                if (firstSetAudioTrack != null) {
                    put("language", firstSetAudioTrack.language)
                }
                // if this was set...
                if (firstSetSubtitleTrack != null) {
                    put("ccLanguage", firstSetSubtitleTrack.language)
                }
            }
        }

        // A blank brand becomes null, so it is treated the same as a missing one.
        private val brand: String? get() = commonData.userMetadata?.brand.takeIfNotBlank()
        private val product: String? get() = commonData.userMetadata?.product
        private val deviceId: String? get() = commonData.userMetadata?.deviceAdvertisingId
        private val language: String? get() = assetMetadata?.language.takeIfNotBlank()
        // Prefers a non-blank series name and otherwise falls back to the asset name, which is not
        // checked for blankness.
        private val show: String? get() = (assetMetadata?.seriesMetadata?.seriesName.takeIfNotBlank()) ?: assetMetadata?.name
        // Built from commonData's asset metadata and always prefixed with the bracketed
        // identifier.
        private val assetName: String
            get() {
                val episodeTitle = commonData.assetMetadata?.seriesMetadata?.episodeTitle.takeIfNotBlank()
                val seriesName = commonData.assetMetadata?.seriesMetadata?.seriesName.takeIfNotBlank()
                val assetName = commonData.assetMetadata?.name.takeIfNotBlank()

                // With identifier "123", series "S" and episode "E", the result is "[123] S - E".
                // With only the asset name "A" and episode "E", it is "[123] A - E". With only an
                // episode title, the name is null.
                val name: String? = when {
                    seriesName != null && episodeTitle != null -> "$seriesName - $episodeTitle"
                    assetName != null && episodeTitle != null -> "$assetName - $episodeTitle"
                    seriesName != null -> seriesName
                    else -> assetName
                }

                return if (name != null) {
                    "[${commonData.identifier}] $name"
                } else {
                    "[${commonData.identifier}]"
                }
            }

        // For non-linear playback of 3600 seconds the result is "3600"; a missing duration gives
        // "-1".
        private val assetLength: String // if linear, -1, else assetDurationInSeconds or -1
            get() = if (commonData.playbackType.isLinear) "-1" else commonData.assetDurationInSeconds?.toString() ?: "-1"

        private val assetDuration: Long // if linear, -1, else assetDurationInMilliseconds or -1
            get() = if (commonData.playbackType.isLinear) -1 else commonData.assetDurationInMillis ?: -1

        // Converts the air date's time value, read as milliseconds, into a Duration for
        // formatDate, using a fixed pattern and the US locale so the output does not depend on the
        // device locale.
        private val airDate: String?
            get() = commonData.assetMetadata?.tvAirdate?.let {
                formatDate(it.time.toDuration(DurationUnit.MILLISECONDS), "yyyy-MM-dd", Locale.US)
            }

        // Linear playback always gives 0. Otherwise, with a playout response the order is the
        // session start position, then the bookmark position, then 0; without one it is the
        // session start position or 0. Example: no session start position and a bookmark at 90000
        // gives 90000. The Duration round trip returns the same millisecond count.
        private val playbackStartPos: Long? // 0 if live
            get() = (if (commonData.playbackType.isLinear) 0L else (playoutResponseData?.let {
                sessionOptions.startPositionInMilliseconds ?: it.bookmark?.positionMS ?: 0L
            }
                ?: sessionOptions.startPositionInMilliseconds ?: 0L))
                .toDuration(DurationUnit.MILLISECONDS).inWholeMilliseconds

        // Chosen only by whether playback is linear.
        private val stitchVendor: String
            get() = if (commonData.playbackType.isLinear) "CTS" else "EMT"

        // Maps null, "" and whitespace-only strings to null, so the callers can fall back or skip
        // the value.
        private fun String?.takeIfNotBlank(): String? =
            this.takeIf { it.isNullOrBlank().not() }
    }
}
