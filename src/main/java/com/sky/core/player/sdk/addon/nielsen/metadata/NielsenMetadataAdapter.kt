/*
 * Turns player, ad and session events into Nielsen measurement state, held in the immutable Data
 * snapshot. Each callback receives the current Data and returns a changed copy, so the caller must
 * pass every result into the next call; the adapter itself keeps no per-session state.
 * initialiseAddon creates the first snapshot with the app config dictionary. sessionDidStart or
 * sessionDidRetry then fill in content info and the tracking type from the playout response. The
 * playback, seek-range and ad callbacks keep a playhead in seconds alongside a raw millisecond
 * value. For linear streams that playhead is an estimated wall-clock time built from the seekable
 * range; for ads and other content it is the position itself.
 */
package com.sky.core.player.sdk.addon.nielsen.metadata

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.KotlinDateProvider
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.internal.util.formatDate
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.metadata.LiveMetadata
import com.sky.core.player.addon.common.metadata.VodMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.RemoteConfigData
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter
import com.sky.core.player.sdk.addon.nielsen.NielsenConfiguration
import com.sky.core.player.sdk.addon.nielsen.NielsenConstants
import com.sky.core.player.sdk.addon.nielsen.NielsenGenres
import com.sky.core.player.sdk.addon.nielsen.NielsenKeys
import java.util.Date
import kotlin.math.abs
import kotlin.ranges.ClosedRange
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Holds only configuration and a date source. Every per-session value lives in Data, so an
 * instance has no mutable fields of its own.
 */
internal class NielsenMetadataAdapter(
    private val appConfiguration: AppConfiguration,
    private val deviceContext: DeviceContext,
    private val nielsenConfiguration: NielsenConfiguration,
    private val kotlinDateProvider: KotlinDateProvider,
) : AddonMetadataAdapter<NielsenMetadataAdapter.Data> {

    /**
     * Snapshot passed from callback to callback. nielsenPlayheadPosition is in seconds, while
     * nielsenRawPlayheadPosition is in milliseconds and stored negated for linear streams.
     * approxStreamStartUnixTimeMs is set once from the seekable range and drives the linear
     * playhead. currentAdId decides which ad position updates are accepted.
     */
    data class Data(
        override val appConfigDictionary: Map<String, Any?>,
        override val contentInfo: Map<String, String>,
        override val adInfo: Map<String, String>,
        override val streamInfoForPlay: Map<String, String>,
        override val nielsenPlayheadPosition: Long?,
        override val nielsenTrackingType: CommonPlayoutResponseData.NielsenTrackingType,
        val playbackType: CommonPlaybackType,
        val isAdvertisingEnabled: Boolean,
        val isInsideAdBreak: Boolean,
        val isPlaying: Boolean,
        val currentAdId: String?,
        val playoutResponseData: CommonPlayoutResponseData?,
        val nielsenRawPlayheadPosition: Long?,
        val approxStreamStartUnixTimeMs: Long?,
    ) : NielsenMetadata

    /**
     * Read from appConfiguration on each access rather than cached. It decides the length unit in
     * getLength and whether SegC is dropped.
     */
    private val proposition
        get() = appConfiguration.proposition

    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions?,
        userMetadata: UserMetadata?,
        prefetchStage: PrefetchStage,
        remoteConfigData: RemoteConfigData,
    ): Data {
        val playerType = sessionItem.assetType
        val appConfigDictionary = buildAppConfigDictionary(userMetadata)
        // A missing sessionOptions aborts initialisation with IllegalStateException instead of
        // defaulting advertising to off.
        val advertisingEnabled =
            sessionOptions?.advertisingEnabled
                ?: throw IllegalStateException("session options can not be null")

        // The content, ad and stream maps start empty and the playhead starts unset. The tracking
        // type defaults to DCR until a playout response supplies one in sessionDidStart or
        // sessionDidRetry.
        return Data(
            appConfigDictionary = appConfigDictionary,
            contentInfo = mapOf(),
            adInfo = mapOf(),
            streamInfoForPlay = mapOf(),
            nielsenPlayheadPosition = null,
            nielsenTrackingType = CommonPlayoutResponseData.NielsenTrackingType.DCR,
            playbackType = playerType,
            isAdvertisingEnabled = advertisingEnabled,
            isInsideAdBreak = false,
            isPlaying = false,
            currentAdId = null,
            playoutResponseData = null,
            nielsenRawPlayheadPosition = null,
            approxStreamStartUnixTimeMs = null,
        )
    }

    /**
     * The playing flag matters only for linear streams, where updateNielsenPlayheadForLinearAsset
     * moves the playhead on every tick while playing.
     */
    override fun nativePlayerWillPlay(metadata: Data) = metadata.copy(isPlaying = true)

    override fun nativePlayerWillPause(metadata: Data) = metadata.copy(isPlaying = false)

    /**
     * Buffering counts as not playing, so a linear playhead stays frozen during a stall once it
     * has been set.
     */
    override fun nativePlayerIsBuffering(metadata: Data) = metadata.copy(isPlaying = false)

    override fun playbackCurrentTimeChanged(
        metadata: Data,
        currentTimeInMillis: Long,
    ): Data =
        when {
            // Only linear content outside ad breaks is handled here. Non-linear positions arrive
            // through playbackCurrentTimeChangedWithoutSSAI and ad positions through
            // onAdPositionUpdate.
            !metadata.isInsideAdBreak &&
                metadata.playbackType.isLinear() -> updateNielsenPlayheadForLinearAsset(
                metadata,
                currentTimeInMillis,
            )
            else -> metadata
        }

    override fun playbackCurrentTimeChangedWithoutSSAI(
        metadata: Data,
        currentTimeInMillis: Long,
    ): Data =
        when {
            // The mirror of playbackCurrentTimeChanged: non-linear content outside ad breaks gets
            // its position converted to whole seconds, and linear content is left to the other
            // callback.
            !metadata.isInsideAdBreak &&
                !metadata.playbackType.isLinear() -> updateNielsenPlayheadForAdOrNonLinearAsset(
                metadata,
                currentTimeInMillis
            )
            else -> metadata
        }

    override fun seekableRangeChanged(
        metadata: Data,
        rangeInMilliseconds: ClosedRange<Long>,
    ) = if (metadata.playbackType.isLinear() &&
        !metadata.isInsideAdBreak &&
        metadata.approxStreamStartUnixTimeMs == null
    ) {
        // Estimates the stream start as now minus the live edge. For example, now at 10,000,000 ms
        // and a range end of 3,600,000 ms give 6,400,000 ms. The null check above means this runs
        // only once, and it is skipped inside ad breaks.
        metadata.copy(
            approxStreamStartUnixTimeMs = kotlinDateProvider.currentDate.time -
                rangeInMilliseconds.endInclusive
        )
    } else {
        metadata
    }

    override fun onAdPositionUpdate(
        metadata: Data,
        adPosition: Long,
        adBreakPosition: Long,
        adData: AdData,
        adBreak: AdBreakData,
    ): Data =
        if (metadata.currentAdId != null && metadata.currentAdId == adData.identifier) {
            // Only positions for the ad recorded by onAdStarted move the playhead. Updates for any
            // other ad, or after onAdEnded has cleared the id, are ignored.
            updateNielsenPlayheadForAdOrNonLinearAsset(metadata, adPosition)
        } else {
            metadata
        }

    /**
     * Replaces any previous adInfo with this ad's type and id. It records the id for
     * onAdPositionUpdate and clears the playhead so the ad's positions start afresh.
     */
    override fun onAdStarted(
        metadata: Data,
        adData: AdData,
        adBreak: AdBreakData,
    ): Data = clearNielsenPlayhead(
        metadata = metadata.copy(
            adInfo = mapOf(
                NielsenKeys.Type.value to adType(adData),
                NielsenKeys.AssetId.value to adData.identifier,
            ),
            currentAdId = adData.identifier,
        ),
    )

    /**
     * Clearing currentAdId stops further ad position updates. The last ad playhead is then
     * rounded: 29,800 ms gives 29 s, which rounds up to 30.
     */
    override fun onAdEnded(
        metadata: Data,
        adData: AdData,
        adBreak: AdBreakData,
    ): Data = roundUpPlayheadIfNeeded(metadata.copy(currentAdId = null))

    /**
     * Entering a break rounds the content playhead captured just before it. The isInsideAdBreak
     * flag then stops content callbacks from overwriting that playhead during the break.
     */
    override fun onAdBreakStarted(
        metadata: Data,
        adBreak: AdBreakData,
    ): Data = roundUpPlayheadIfNeeded(metadata.copy(isInsideAdBreak = true))

    /**
     * Leaving the break drops the playhead so the next content tick sets it again. For linear
     * streams a cleared playhead can be set on a non-zero position even while not playing.
     */
    override fun onAdBreakEnded(
        metadata: Data,
        adBreak: AdBreakData,
    ): Data = clearNielsenPlayhead(
        metadata = metadata.copy(isInsideAdBreak = false),
    )

    override fun sessionDidStart(
        metadata: Data,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
    ): Data = updateContentMetadata(
        metadata = metadata,
        assetMetadata = assetMetadata,
        playoutResponseData = playoutResponseData,
    ).let {
        // The tracking type must be applied after updateContentMetadata, which replaces
        // contentInfo wholesale and would otherwise erase the ad load or ad model key. A response
        // without a tracking type keeps the current one, which is DCR after initialisation.
        applyNielsenTrackingType(
            metadata = it,
            nielsenTrackingType = playoutResponseData.nielsenTrackingType
                ?: metadata.nielsenTrackingType,
        )
    }
        .copy(playoutResponseData = playoutResponseData)

    override fun sessionDidRetry(
        metadata: Data,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        mode: RetryMode,
    ): Data = updateContentMetadata(
        metadata = metadata,
        assetMetadata = assetMetadata,
        playoutResponseData = playoutResponseData,
    ).let {
        // Same sequence as sessionDidStart, so a retry rebuilds content info and tracking keys
        // from the new response. The retry mode does not affect the result.
        applyNielsenTrackingType(
            metadata = it,
            nielsenTrackingType = playoutResponseData.nielsenTrackingType
                ?: metadata.nielsenTrackingType,
        )
    }
        .copy(playoutResponseData = playoutResponseData)

    override fun updateAssetMetadata(
        metadata: Data,
        assetMetadata: AssetMetadata?,
    ): Data =
        metadata.playoutResponseData?.takeIf {
            // Asset metadata changes are applied only once a DTVR playout response has been
            // stored. Before sessionDidStart, or for DCR and None, the metadata is returned
            // unchanged.
            it.nielsenTrackingType == CommonPlayoutResponseData.NielsenTrackingType.DTVR
        }?.let {
            // Rebuilds content info from the stored response and then reapplies the DTVR ad model
            // key, because the rebuild removes it.
            updateContentMetadata(
                metadata = metadata,
                assetMetadata = assetMetadata,
                playoutResponseData = it,
            ).let { updated ->
                applyNielsenTrackingType(
                    metadata = updated,
                    nielsenTrackingType = CommonPlayoutResponseData.NielsenTrackingType.DTVR,
                )
            }
        } ?: metadata

    private fun buildAppConfigDictionary(userMetadata: UserMetadata?): Map<String, Any?> {
        // The Sfcode and app name keys are always present, even when their values are null, since
        // the map holds Any? values.
        val metadataDictionary =
            listOfNotNull<Pair<String, Any?>>(
                NielsenKeys.Sfcode.value to nielsenConfiguration.sfcode,
                NielsenKeys.AppName.value to deviceContext.applicationName,
            ).toMutableList()

        // A non-empty app id override from the user's custom properties replaces the configured one
        val appIdOverride =
            (userMetadata?.customProperties?.get(AddonName.Nielsen) as? Map<*, *>)
                ?.get(NielsenConstants.NielsenAppIdOverride.value)
        // For example, an override entry of "abc" in the Nielsen addon's custom properties gives
        // an AppId of "abc". A non-String value, an empty string or a missing map all fall back to
        // the configured appId.
        metadataDictionary +=
            if (appIdOverride is String && appIdOverride.isNotEmpty()) {
                NielsenKeys.AppId.value to appIdOverride
            } else {
                NielsenKeys.AppId.value to nielsenConfiguration.appId
            }

        // The debug key is added only in debug app configurations and is absent otherwise.
        if (appConfiguration.isDebug) {
            metadataDictionary += NielsenKeys.Debug.value to NielsenConstants.Debug.value
        }

        return metadataDictionary.toMap()
    }

    private fun getAssetId(playoutResponseData: CommonPlayoutResponseData): String? =
        when (playoutResponseData.playbackType) {
            // Linear and LiveStb playback identify the asset by service key. Every other playback
            // type uses the content id, which may be null and later becomes the not-available
            // constant.
            CommonPlaybackType.Linear,
            CommonPlaybackType.LiveStb,
            -> playoutResponseData.serviceKey
            else -> playoutResponseData.contentId
        }

    private fun updateContentMetadata(
        metadata: Data,
        assetMetadata: AssetMetadata?,
        playoutResponseData: CommonPlayoutResponseData,
    ): Data {
        val contentInfo = buildContentInfo(playoutResponseData, assetMetadata)
        // Without asset metadata, streamInfoForPlay becomes empty and contentInfo holds only the
        // content type plus the tracking keys added afterwards.
        val streamInfoForPlay =
            assetMetadata?.let { mapOf(NielsenKeys.ContentName.value to it.name) }.orEmpty()

        return metadata
            .copy(
                contentInfo = contentInfo,
                streamInfoForPlay = streamInfoForPlay,
            )
    }

    private fun buildContentInfo(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
    ): Map<String, String> {
        val contentInfoPairs =
            buildMap {
                // Written first, but asset info never contains the Type key, so this entry is
                // never overwritten.
                this[NielsenKeys.Type] = NielsenConstants.ContentType.value
                // For DTVR responses the asset info is filtered down to the type, ad load and ad
                // model keys. Asset info holds none of those, so only the type entry above
                // survives; DCR keeps every asset key.
                putAll(assetMetadata?.toAssetInfo(playoutResponseData).orEmpty())
            }

        return contentInfoPairs.convertKeysToStrings()
    }

    /**
     * Clears both fields together, keeping the seconds value and its raw milliseconds in step.
     */
    private fun clearNielsenPlayhead(metadata: Data) =
        metadata.copy(
            nielsenPlayheadPosition = null,
            nielsenRawPlayheadPosition = null,
        )

    // Rounds the playhead up to the next second when the raw position is at least 750 ms into it
    private fun roundUpPlayheadIfNeeded(metadata: Data): Data {
        // abs makes negated linear raw values work too: a raw value of -6,401,750 leaves 750, so a
        // playhead of 6401 becomes 6402, while 29,400 leaves 400 and the playhead stays. When no
        // raw value is stored, the playhead is set to null even if a seconds value was present.
        val roundedPlayhead =
            metadata.nielsenRawPlayheadPosition?.let { rawPosition ->
                val remainderMs = abs(rawPosition) % 1000
                metadata.nielsenPlayheadPosition?.let { if (remainderMs >= 750L) it + 1 else it }
            }

        return metadata.copy(nielsenPlayheadPosition = roundedPlayhead)
    }

    /**
     * DCR adds an ad load type of dynamic insertion, DTVR adds the ad model, and None leaves
     * contentInfo as it is. The added entry overwrites any existing value under the same key.
     */
    private fun applyNielsenTrackingType(
        metadata: Data,
        nielsenTrackingType: CommonPlayoutResponseData.NielsenTrackingType,
    ) = when (nielsenTrackingType) {
        CommonPlayoutResponseData.NielsenTrackingType.DCR -> {
            metadata.copy(
                nielsenTrackingType = CommonPlayoutResponseData.NielsenTrackingType.DCR,
                contentInfo =
                    metadata.contentInfo +
                        mapOf(
                            NielsenKeys.AdLoadType to
                                NielsenConstants.DynamicAdInsertion.value,
                        ).convertKeysToStrings(),
            )
        }
        CommonPlayoutResponseData.NielsenTrackingType.DTVR -> {
            metadata.copy(
                nielsenTrackingType = CommonPlayoutResponseData.NielsenTrackingType.DTVR,
                contentInfo =
                    metadata.contentInfo +
                        mapOf(NielsenKeys.AdModel to NielsenConstants.Dtvr.value)
                            .convertKeysToStrings(),
            )
        }
        CommonPlayoutResponseData.NielsenTrackingType.None ->
            metadata.copy(
                contentInfo = metadata.contentInfo,
                nielsenTrackingType = CommonPlayoutResponseData.NielsenTrackingType.None,
            )
    }

    /**
     * Used for ads and non-linear content: 29,800 ms gives a playhead of 29 s and a raw value of
     * 29,800. The raw value keeps the fraction that roundUpPlayheadIfNeeded needs.
     */
    private fun updateNielsenPlayheadForAdOrNonLinearAsset(
        metadata: Data,
        playbackPosMs: Long,
    ) = metadata.copy(
        nielsenPlayheadPosition = playbackPosMs.toDuration(DurationUnit.MILLISECONDS).inWholeSeconds,
        nielsenRawPlayheadPosition = playbackPosMs,
    )

    /**
     * The linear playhead is an estimated wall-clock time in seconds: the stream start plus the
     * player position.
     */
    private fun updateNielsenPlayheadForLinearAsset(
        data: Data,
        playbackPosMs: Long,
    ): Data {
        val approxStreamStartUnixTimeMs = data.approxStreamStartUnixTimeMs

        // Until seekableRangeChanged has set the stream start, no playhead is produced and data is
        // returned unchanged.
        return approxStreamStartUnixTimeMs?.let {
            // While paused or buffering, the playhead updates only if none is set yet and the
            // position is non-zero. So the first tick can seed it, but later ticks leave it
            // frozen.
            val shouldBeSent = data.isPlaying || (data.nielsenPlayheadPosition == null && playbackPosMs != 0L)
            // This return exits the whole function, not just the let block.
            if (shouldBeSent.not()) return data

            // Example: a start of 6,400,000 ms and a position of 1,750 ms give 6,401,750 ms,
            // stored as playhead 6401 and raw -6,401,750. Because roundUpPlayheadIfNeeded applies
            // abs, the 750 ms fraction still rounds the playhead up to 6402.
            val nielsenPlayheadUnixTimeMs = approxStreamStartUnixTimeMs + playbackPosMs

            data.copy(
                nielsenPlayheadPosition = nielsenPlayheadUnixTimeMs / 1000,
                nielsenRawPlayheadPosition = -nielsenPlayheadUnixTimeMs,
            )
        } ?: data
    }

    /**
     * Builds the asset part of content info with nullable values and applies the proposition and
     * platform adjustments. It then replaces every remaining null with the not-available constant
     * and finally filters by the response's tracking type. SegC joins values that already have
     * fallbacks, so it never contains a null.
     */
    private fun AssetMetadata.toAssetInfo(playoutResponseData: CommonPlayoutResponseData) =
        mutableMapOf(
            NielsenKeys.AssetId to getAssetId(playoutResponseData),
            NielsenKeys.ProgrammeName to getContextualProgrammeName(),
            NielsenKeys.SubBrandName to subBrandName,
            NielsenKeys.Title to
                (getFullTitle(this) ?: NielsenConstants.NotAvailable.value),
            NielsenKeys.Length to
                getLength(this).toString(),
            NielsenKeys.IsFullEpisode to isFullEpisodeNelsonBoolean(),
            NielsenKeys.AirDate to getAirDate(),
            NielsenKeys.GraceId to graceId,
            NielsenKeys.ContentOriginator to
                getChannelName().validated(),
            NielsenKeys.SegB to
                (nielsenConfiguration.customSegment ?: deviceContext.applicationName),
            NielsenKeys.SegC to
                listOf(
                    nielsenConfiguration.customSegment ?: deviceContext.applicationName,
                    getChannelName().validated(),
                    getTitle() ?: NielsenConstants.NotAvailable.value,
                ).joinToString(" - "),
        ).apply {
            // NowTV drops SegC entirely rather than sending it as not-available.
            if (proposition == AppConfiguration.Proposition.Nowtv) this.remove(NielsenKeys.SegC)
            // Progen is added only on tvOS. A genre list with no Nielsen code yields null, which
            // becomes the not-available constant below.
            if (deviceContext.platformName == "tvOS") {
                this[NielsenKeys.Progen] = getProgen(this@toAssetInfo)
            }
        }.mapValues { (_, value) ->
            value ?: NielsenConstants.NotAvailable.value
        }.filterKeysBasedOnTrackingType(
            nielsenTrackingType = playoutResponseData.nielsenTrackingType,
        )

    /**
     * The episode title wins over the asset name, and an empty name counts as missing.
     */
    private fun AssetMetadata?.getTitle(): String? =
        this?.seriesMetadata?.episodeTitle ?: this?.getNameOrNull()

    private fun getFullTitle(assetMetadata: AssetMetadata?): String? {
        val seriesMetadata = assetMetadata?.seriesMetadata ?: return null

        // Example: episode title "Pilot" with season 1 and episode 2 gives "Pilot S1E2", and
        // without an episode title trim leaves "S1E2". If either number is missing, the plain
        // episode title is used, which may be null.
        return seriesMetadata.takeIf {
            it.episodeNumber != null && it.seasonNumber != null
        }?.let { metadata ->
            val episodeTitle = metadata.episodeTitle.orEmpty()

            "$episodeTitle S${metadata.seasonNumber}E${metadata.episodeNumber}".trim()
        } ?: seriesMetadata.episodeTitle
    }

    /**
     * OneApp reports the duration as given, in milliseconds, for any asset type. Other
     * propositions report whole seconds and only for VodMetadata: 90,500 ms gives 90500 for OneApp
     * and 90 otherwise. Anything without a duration gives 0.
     */
    private fun getLength(assetMetadata: AssetMetadata?): Long {
        when (proposition) {
            AppConfiguration.Proposition.OneApp ->
                assetMetadata?.durationInMilliseconds?.let { return it }
            else -> {
                assetMetadata?.let {
                    (it as? VodMetadata)?.durationInMilliseconds?.toDuration(DurationUnit.MILLISECONDS)?.inWholeSeconds
                }?.let { return it }
            }
        }

        return 0L
    }

    /**
     * Live assets use the time the programme started and VOD assets the time they became
     * available. Other types and missing dates give null, which is later replaced by
     * not-available.
     */
    private fun AssetMetadata?.getAirDate(): String? =
        when (this) {
            is LiveMetadata -> programmeStarted?.formattedString()
            is VodMetadata -> availableSince?.formattedString()
            else -> null
        }

    /**
     * Passes Date.time as a duration since the epoch in milliseconds, together with the Nielsen
     * date format.
     */
    private fun Date.formattedString(): String =
        formatDate(
            time.toDuration(DurationUnit.MILLISECONDS),
            NielsenConstants.DateFormat.value,
        )

    // Missing or blank values become the "not available" constant
    private fun String?.validated() = this?.ifBlank { null } ?: NielsenConstants.NotAvailable.value

    /**
     * Full episodes use the series name and movies the asset name. Short form uses the series
     * name, falling back to the asset name. Channel subtypes use the programme name only when the
     * asset is LiveMetadata, and None gives null.
     */
    private fun AssetMetadata.getContextualProgrammeName(): String? =
        when (this.subType) {
            AssetMetadata.SubType.FullEpisodePlayer -> seriesMetadata?.seriesName
            AssetMetadata.SubType.Movie -> this.getNameOrNull()
            AssetMetadata.SubType.ShortForm -> seriesMetadata?.seriesName ?: getNameOrNull()
            AssetMetadata.SubType.ExclusiveChannel, AssetMetadata.SubType.VodChannel -> (this as? LiveMetadata)?.programmeName
            AssetMetadata.SubType.None -> null
        }

    private fun AssetMetadata.getChannelName(): String? = this.channelName

    private fun AssetMetadata.getNameOrNull(): String? = this.name.ifEmpty { null }

    // First Nielsen genre code found in the genre followed by the sub-genres
    private fun getProgen(assetMetadata: AssetMetadata?): String? =
        assetMetadata?.let {
            (listOf(it.genre).asSequence() + it.subGenre)
                .mapNotNull { genre -> NielsenGenres.invoke(genre) }
                .firstOrNull()?.code
        }

    /**
     * The ad type comes from the ad's position in its break. A missing position or any other type
     * maps to the generic ad type constant.
     */
    private fun adType(adData: AdData): String =
        when (adData.positionWithinAdBreak?.type) {
            AdPositionType.PreRoll -> NielsenConstants.Preroll
            AdPositionType.MidRoll -> NielsenConstants.Midroll
            AdPositionType.PostRoll -> NielsenConstants.Postroll
            else -> NielsenConstants.AdType
        }.value

    /**
     * An unknown full-episode flag stays null and becomes the not-available constant in
     * toAssetInfo.
     */
    private fun AssetMetadata.isFullEpisodeNelsonBoolean() =
        isFullEpisode?.let {
            if (it) {
                NielsenConstants.True.value
            } else {
                NielsenConstants.False.value
            }
        }

    /**
     * Output keys are the enum's value strings, the form every map in Data uses.
     */
    private fun Map<NielsenKeys, String>.convertKeysToStrings(): Map<String, String> =
        map { it.key.value to it.value }.toMap()

    // Keeps only the keys configured for the tracking type, if the type has such a list
    private fun Map<NielsenKeys, String>.filterKeysBasedOnTrackingType(
        nielsenTrackingType: CommonPlayoutResponseData.NielsenTrackingType?,
    ): Map<NielsenKeys, String> {
        // Only DTVR has an entry in TRACKING_TYPE_KEYS. DCR therefore gets no list, just like None
        // and null, and the map passes through unfiltered.
        val allowedKeysByTrackingType =
            if (nielsenTrackingType == CommonPlayoutResponseData.NielsenTrackingType.DTVR ||
                nielsenTrackingType == CommonPlayoutResponseData.NielsenTrackingType.DCR
            ) {
                TRACKING_TYPE_KEYS[nielsenTrackingType]
            } else {
                null
            }

        val filteredKeysMap =
            if (allowedKeysByTrackingType != null) {
                this.filterKeys { it in allowedKeysByTrackingType }
            } else {
                this
            }

        return filteredKeysMap
    }

    companion object {
        /**
         * The DTVR allow-list: type, ad load type and ad model.
         */
        private val DTVR_KEYS = listOf(NielsenKeys.Type, NielsenKeys.AdLoadType, NielsenKeys.AdModel)

        /**
         * Tracking types without an entry here are not filtered at all.
         */
        private val TRACKING_TYPE_KEYS =
                mapOf(
                    CommonPlayoutResponseData.NielsenTrackingType.DTVR to DTVR_KEYS,
                )
    }
}
