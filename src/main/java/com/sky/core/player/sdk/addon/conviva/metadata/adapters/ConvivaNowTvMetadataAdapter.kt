/*
 * Builds the Conviva metadata for the NowTV app on top of a common Conviva adapter, keeping the
 * common data inside an immutable Data value. Each lifecycle callback returns a new Data through
 * copy rather than changing the old one, so the caller must keep and pass on the latest value.
 * initialiseAddon must run first, since it creates the common data and needs session options.
 * Asset and playout details arrive later through sessionWillStart and sessionDidStart. The
 * content, ad and error maps are then derived from the common data merged with these NowTV fields.
 */
package com.sky.core.player.sdk.addon.conviva.metadata.adapters

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.metadata.LiveMetadata
import com.sky.core.player.addon.common.metadata.VodMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.conviva.putAndDefaultToNA
import com.sky.core.player.sdk.addon.conviva.putUnlessNull
import com.sky.core.player.sdk.addon.conviva.data.ConvivaMetadata
import com.sky.core.player.sdk.addon.conviva.metadata.adapters.CommonConvivaMetadataAdapter.Companion.orDefault
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter
import com.sky.core.player.sdk.addon.metadata.CompositingMetadataAdapter

/**
 * [ConvivaMetadata] adapter for metadata specific to the NowTV app.
 */
class ConvivaNowTvMetadataAdapter(
    private val commonMetadataAdapter: AddonMetadataAdapter,
    private val drmDeviceId: String,
    private val obfuscatedFreewheelProfileId: String
) : CompositingMetadataAdapter<ConvivaNowTvMetadataAdapter.Data, CommonConvivaMetadataAdapter.CommonData>(commonMetadataAdapter) {
    /**
     * Snapshot of NowTV state that wraps the common data and forwards most reporting properties to
     * it, adding or overriding only the content, ad and error metadata.
     */
    data class Data(
        val commonData: CommonConvivaMetadataAdapter.CommonData,
        override val playerErrorMetadata: ConvivaMetadata.PlayerErrorMetadata? = null,
        private val drmDeviceId: String,
        private val obfuscatedFreewheelProfileId: String,
        private val sessionOptions: CommonSessionOptions,
        val adTechnology: String? = null,
        val playoutResponseData: CommonPlayoutResponseData? = null,
        val assetMetadata: AssetMetadata? = null,
    ) : ConvivaMetadata {

        override val playbackType: CommonPlaybackType
            get() = commonData.playbackType

        override val playerInfo: Map<String, String>
            get() = commonData.playerInfo
        override val playbackMetrics: Map<String, String>
            get() = commonData.playbackMetrics

        override val renderedFrameRateFps
            get() = commonData.renderedFrameRateFps
        override val playHeadTime
            get() = commonData.playHeadTime
        override val droppedFrames
            get() = commonData.droppedFrames
        override val currentBitrateKbps
            get() = commonData.currentBitrateKbps

        /**
         * Computed once per Data instance, so each copy made by the callbacks rebuilds it from its
         * own fields.
         */
        override val contentMetadata: Map<String, String> by lazy {
            // A null assetMetadata falls to the else branch and gives "UNKNOWN".
            val channelName = assetMetadata.let {
                when (it) {
                    is VodMetadata -> "VOD"
                    is LiveMetadata -> it.channelName.orDefault()
                    else -> "UNKNOWN"
                }
            }

            val session = playoutResponseData?.session
            // Reported as the "adsmart" flag: "true" only when the playout session is SSAI
            // modified, and "false" when there is no playout response yet.
            val smartAd = session is CommonPlayoutResponseData.Session.SSAIModified
            val source = when (commonData.playbackType) {

                CommonPlaybackType.LiveStb, CommonPlaybackType.VodStb -> "STB"
                else -> "OTT"
            }

            // Only VOD assets supply a programme name for "contentname"; for live or null assets
            // the key is left out.
            val programmeName = if (assetMetadata is VodMetadata) {
                assetMetadata.programmeName
                } else {
                null
            }

            // Common entries go in first, so the NowTV keys written after them replace any common
            // value under the same key.
            val metadata = mutableMapOf<String, String>()
            // Common fields

            metadata.putAll(commonData.contentMetadata)
            metadata["Conviva.assetName"] = assetName
            metadata["appversion"] = commonData.applicationVersion
            metadata["deviceid"] = drmDeviceId
            metadata["channelname"] = channelName
            metadata["adsmart"] = smartAd.toString()
            metadata["source"] = source
            metadata["assetEncInfo"] = commonData.encodingInfo
            // Always reported as "true", whatever the session.
            metadata["outofhome"] = "true"
            // These values come from the common data's asset metadata, not the assetMetadata field
            // set by the session callbacks, and the keys are skipped when null.
            metadata.putUnlessNull("contenttype", genre)
            metadata.putUnlessNull("eventid", identifier)
            metadata.putUnlessNull("season", seasonNumber?.toString())
            metadata.putUnlessNull("episode", episodeNumber?.toString())
            metadata.putUnlessNull("contentname", programmeName)

            metadata
        }

        private val adConfigMetadata = mapOf<String, String>()
        /**
         * Built from the common ad map; the NowTV ad keys are added only while the common data
         * holds ad data.
         */
        override val adMetadata by lazy {
            val adMetadata = mutableMapOf<String, String>()

            adMetadata.putAll(commonData.adMetadata)

            commonData.adData?.let {
                // The same creative id is written under both the creative and first creative keys,
                // through putAndDefaultToNA.
                adMetadata.putAndDefaultToNA(
                    "c3.ad.creativeId",
                    commonData.adData?.creativeId
                )
                adMetadata.putAndDefaultToNA(
                    "c3.ad.firstCreativeId",
                    commonData.adData?.creativeId
                )

                adMetadata.putUnlessNull("csid", commonData.userMetadata?.siteSection)
                adMetadata.putUnlessNull("contentname", assetName)
                // The profile id given to the constructor is reported as "vcid".
                adMetadata.putUnlessNull(
                    "vcid",
                    obfuscatedFreewheelProfileId
                )
                // updateAdvertisingConfiguration sets "SSAI MEDIATAILOR" for a MediaTailor config,
                // and that value removes any "bootstrapurl" entry inherited from the common map.
                adTechnology?.let {
                    if (adTechnology.contains("MEDIATAILOR")) {
                        adMetadata.remove("bootstrapurl")
                    }
                }
            }

            adMetadata.toMap()
        }

        private val genre: String?
            get() = commonData.assetMetadata?.genre

        private val identifier: String
            get() = commonData.identifier

        private val seasonNumber
            get() = commonData.assetMetadata?.seriesMetadata?.seasonNumber

        private val episodeNumber
            get() = commonData.assetMetadata?.seriesMetadata?.episodeNumber

         /**
          * Used both in the content map and in error metadata, so changing the format changes both
          * reports.
          */
         val assetName: String by lazy {
            val programmeName = assetMetadata?.name
            // The when has no else, so it must cover every playback type. A new type stops this
            // from compiling until a branch is added for it.
            when (commonData.playbackType) {
                // For example, Linear with serviceKey "123" and name "News" gives "Live-123-News".
                // The identifier is used when serviceKey or contentId is null.
                CommonPlaybackType.Linear, CommonPlaybackType.LiveStb -> "Live-${commonData.serviceKey ?: commonData.identifier}-$programmeName"
                CommonPlaybackType.SingleLiveEvent ->"SLE-${commonData.contentId ?: commonData.identifier}-$programmeName"
                CommonPlaybackType.FullEventReplay ->"FER-${commonData.contentId ?: commonData.identifier}-$programmeName"
                // For example, Vod with contentId "abc", series "Show", season 2, episode 5 and
                // name "Pilot" gives "abc-Show|S2|E5|Pilot".
                CommonPlaybackType.Clip,
                CommonPlaybackType.Download,
                CommonPlaybackType.Vod,
                CommonPlaybackType.VodStb -> "${commonData.contentId ?: commonData.identifier}-$seriesMetadata$programmeName"
                CommonPlaybackType.Preview -> "TRAILER-${commonData.contentId ?: commonData.identifier}-$seriesMetadata$programmeName"
            }
        }
        /**
         * Each series part that is present adds its own "|"-terminated piece, so missing parts
         * leave no empty separators. With no series metadata the result is an empty string.
         */
        private val seriesMetadata: String by lazy {
            assetMetadata?.seriesMetadata?.let {
                "${it.seriesName?.let { name -> "$name|" }?: ""}" +
                        "${it.seasonNumber?.let { number -> "S${number}|" } ?: ""}" +
                        (it.episodeNumber?.let { number -> "E${number}|" } ?: "")
            } ?:""

        }

        override val durationChangedMetadata
            get() = commonData.durationChangedMetadata
        override val addonErrorMetadata: ConvivaMetadata.AddonErrorMetadata
            get() = commonData.addonErrorMetadata

        override val externalDisplayEventMetadata: Pair<String, String>
            get() = commonData.externalDisplayEventMetadata

        override val deviceHealthMetadata: Map<String, String>
            get() = commonData.deviceHealthMetadata

        override val adaptiveTrackSelectionMetadata: Map<String, String>
        get() = commonData.adaptiveTrackSelectionMetadata
    }

    /**
     * Builds the first Data from the common adapter's result. The cast throws if that adapter
     * returns anything other than CommonData.
     */
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions?,
        userMetadata: UserMetadata?,
        sessionMetadata: SessionMetadata
    ): Data {
        val commonData = commonMetadataAdapter.initialiseAddon(sessionItem, sessionOptions, userMetadata, sessionMetadata) as CommonConvivaMetadataAdapter.CommonData
        // Throws IllegalStateException when session options are null, so NowTV metadata cannot
        // start without them.
        return Data(
            commonData = commonData,
            sessionOptions = sessionOptions ?: throw IllegalStateException("session options can't be null"),
            drmDeviceId = drmDeviceId,
            obfuscatedFreewheelProfileId = obfuscatedFreewheelProfileId
        )
    }

    /**
     * Replaces any earlier asset metadata, null included.
     */
    override fun sessionWillStart(metadata: Data, assetMetadata: AssetMetadata?): Data {
        return metadata.copy(assetMetadata = assetMetadata)
    }


    /**
     * Stores the playout response that drives the "adsmart" flag and refreshes the asset metadata
     * at the same point.
     */
    override fun sessionDidStart(metadata: Data, playoutResponseData: CommonPlayoutResponseData, assetMetadata: AssetMetadata?): Data {
        return metadata.copy(playoutResponseData = playoutResponseData, assetMetadata = assetMetadata)
    }

    /**
     * Adds the NowTV asset name to the common error metadata.
     */
    override fun nativePlayerDidError(metadata: Data, error: CommonPlayerError): Data {
        return addNowTvErrorMetadata(metadata, error)
    }

    override fun sessionWillRetry(metadata: Data, error: CommonPlayerError): Data {
        return addNowTvErrorMetadata(metadata, error)
    }

    /**
     * Builds the same error metadata as the error callbacks, adding the asset name to the common
     * player error data.
     */
    override fun onCdnSwitched(metadata: Data, failoverUrl: String, failoverCdn: String, error: CommonPlayerError): Data {
        return metadata.copy(
            playerErrorMetadata = metadata.commonData.playerErrorMetadata?.copy(
                errorMetadata = metadata.commonData.playerErrorMetadata.errorMetadata + mapOf("Conviva.assetName" to metadata.assetName)
            )
        )
    }

    /**
     * When the common error metadata is null, the result's playerErrorMetadata is null too.
     * Otherwise "Conviva.assetName" is added, or replaced if it is already in the map.
     */
    private fun addNowTvErrorMetadata(metadata: Data, error: CommonPlayerError): Data {
        return metadata.copy(
            playerErrorMetadata = metadata.commonData.playerErrorMetadata?.copy(
                errorMetadata = metadata.commonData.playerErrorMetadata.errorMetadata + mapOf("Conviva.assetName" to metadata.assetName)
            )
        )
    }

    /**
     * Together with compositeMetadata, lets the common part be read out and written back into this
     * Data.
     */
    override fun getCompositedMetadata(metadata: Data): CommonConvivaMetadataAdapter.CommonData {
        return metadata.commonData
    }

    override fun updateAdvertisingConfiguration(
        metadata: Data,
        strategy: AdvertisingStrategy,
        ssaiConfiguration: SSAIConfiguration?
    ): Data {
        // CSAI strategies map to "CSAI" and None maps to "NA". Any other strategy gives "SSAI
        // MEDIATAILOR" only with a MediaTailor configuration, and null otherwise.
        val state = when (val advertisingState = strategy) {
            AdvertisingStrategy.AutomaticCSAI, AdvertisingStrategy.ManualCSAI -> {
                "CSAI"
            }

            AdvertisingStrategy.None -> {
                "NA"
            }

            else -> {
                if (ssaiConfiguration is SSAIConfiguration.MediaTailor) "SSAI MEDIATAILOR" else null

            }
        }

        return metadata.copy(adTechnology = state)
    }

    /**
     * Swaps in new common state while keeping the NowTV-only fields.
     */
    override fun compositeMetadata(metadata: Data, state: CommonConvivaMetadataAdapter.CommonData): Data {
        return metadata.copy(commonData = state)
    }

    /**
     * The prefetch stage lives in the common data, so it is copied there rather than onto Data.
     */
    override fun updatePrefetchStage(metadata: Data, prefetchStage: PrefetchStage): Data {
        return metadata.copy(commonData = metadata.commonData.copy(prefetchStage = prefetchStage))
    }

    /**
     * Sets the error metadata to the common value as it is, so any asset name added by the other
     * error callbacks is not carried over.
     */
    override fun onAdError(
        metadata: Data,
        error: CommonPlayerError,
        adData: AdData?,
        adBreak: AdBreakData
    ): Data {
        return metadata.copy(
            playerErrorMetadata = metadata.commonData.playerErrorMetadata
        )
    }



}
