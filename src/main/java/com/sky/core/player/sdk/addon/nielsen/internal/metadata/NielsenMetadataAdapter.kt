/*
 * Keeps the Nielsen measurement state for one playback session in an immutable Data value. Each
 * player or ad callback receives the current Data and returns an updated copy, so the caller must
 * pass each result into the next call. initialiseAddon builds the app configuration dictionary and
 * empty content state. sessionDidStart and sessionDidRetry fill contentInfo from the asset
 * metadata and playout response, append the tracking-type entry and store the response so later
 * updateAssetMetadata calls can rebuild. Playback callbacks derive a playhead in whole seconds,
 * from wallclock time for linear assets and from stream position otherwise, while ad callbacks
 * switch it to the ad position and round or clear it at ad boundaries.
 */
package com.sky.core.player.sdk.addon.nielsen.internal.metadata

import com.sky.core.player.addon.common.DateProvider
import com.sky.core.player.addon.common.DeviceContext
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
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.NielsenTrackingType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.NielsenTrackingType.DCR
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.NielsenTrackingType.DTVR
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter
import com.sky.core.player.sdk.addon.nielsen.NielsenConfiguration
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenConstants
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenConstants.AdType
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenConstants.ContentType
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenConstants.DateFormat
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenConstants.Debug
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenConstants.Dtvr
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenConstants.DynamicAdInsertion
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenConstants.False
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenConstants.Midroll
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenConstants.NotAvailable
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenConstants.Postroll
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenConstants.Preroll
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenConstants.True
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenKeys
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenKeys.AdLoadType
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenKeys.AdModel
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenKeys.ContentName
import java.util.Date
import kotlin.math.abs
import kotlin.ranges.ClosedRange
import kotlin.time.Duration.Companion.milliseconds

/**
 * Holds no session state of its own: all of it travels in Data, and the injected configurations
 * and date provider are only read.
 */
internal class NielsenMetadataAdapter(
    private val appConfiguration: AppConfiguration,
    private val deviceContext: DeviceContext,
    private val nielsenConfiguration: NielsenConfiguration,
    private val dateProvider: DateProvider,
) : AddonMetadataAdapter<NielsenMetadataAdapter.Data> {

    /**
     * Snapshot of the Nielsen state passed between callbacks. The maps are keyed by the string
     * value of NielsenKeys. nielsenPlayheadPosition is in whole seconds, while
     * nielsenRawPlayheadPosition keeps the millisecond value it came from, which
     * roundUpPlayheadIfNeeded needs.
     */
    data class Data(
        override val appConfigDictionary: Map<String, Any?>,
        override val contentInfo: Map<String, Any?>,
        override val adInfo: Map<String, Any?>,
        override val streamInfoForPlay: Map<String, Any?>,
        override val nielsenPlayheadPosition: Long?,
        override val nielsenTrackingType: NielsenTrackingType,

        val playbackType: CommonPlaybackType,
        val isAdvertisingEnabled: Boolean,

        // Current playback state
        val isInsideAdBreak: Boolean,
        val isPlaying: Boolean,
        val currentAdId: String?,

        // Stored playoutResponseData for use in updateAssetMetadata.
        val playoutResponseData: CommonPlayoutResponseData? = null,

        // Raw playhead position in ms, used when rounding the playhead.
        val nielsenRawPlayheadPosition: Long? = null,

        // Stored approximate stream start Unix time in ms for linear assets.
        val approxStreamStartUnixTimeMs: Long? = null,

        ) : NielsenMetadata

    /**
     * Read from appConfiguration on every access, so getLength and the SegC rule follow whatever
     * proposition the configuration reports at that moment.
     */
    private val proposition: AppConfiguration.Proposition
        get() = appConfiguration.proposition

    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions?,
        userMetadata: UserMetadata?,
        sessionMetadata: SessionMetadata
    ): Data {
        val playbackType = sessionItem.assetType
        // Starts with DCR as the tracking type and with empty content, ad and stream maps until
        // sessionDidStart fills them. checkNotNull throws IllegalStateException when
        // sessionOptions is null, so initialisation requires options.
        return Data(
            appConfigDictionary = buildAppConfigDictionary(userMetadata),
            contentInfo = emptyMap(),
            adInfo = emptyMap(),
            streamInfoForPlay = emptyMap(),
            nielsenPlayheadPosition = null,
            nielsenTrackingType = CommonPlayoutResponseData.NielsenTrackingType.DCR,
            playbackType = playbackType,
            isAdvertisingEnabled = checkNotNull(sessionOptions, { "session options can not be null" }).advertisingEnabled,
            isInsideAdBreak = false,
            isPlaying = false,
            currentAdId = null
        )
    }

    override fun sessionDidStart(
        metadata: Data,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?
    ): Data {
        // Content info is rebuilt first and the tracking entry appended after, because
        // updateContentMetadata replaces contentInfo as a whole. A null tracking type in the
        // response keeps the current one, which is DCR after initialiseAddon.
        return metadata
            .updateContentMetadata(assetMetadata, playoutResponseData)
            .applyNielsenTrackingType(
                playoutResponseData.nielsenTrackingType ?: metadata.nielsenTrackingType
            )
            .copy(playoutResponseData = playoutResponseData)
    }

    override fun updateAssetMetadata(metadata: Data, assetMetadata: AssetMetadata?): Data {
        val playoutResponseData = metadata.playoutResponseData
        // Rebuilds only once a stored response says DTVR or DCR; before sessionDidStart, or with
        // None or null tracking, the asset update is ignored. The tracking type already in Data is
        // reapplied, because the rebuilt contentInfo no longer holds its entry.
        return if (playoutResponseData?.nielsenTrackingType == DTVR || playoutResponseData?.nielsenTrackingType == DCR) {
            metadata.updateContentMetadata(assetMetadata, playoutResponseData)
                .applyNielsenTrackingType(metadata.nielsenTrackingType)
        } else {
            metadata
        }
    }

    override fun seekableRangeChanged(
        metadata: Data,
        rangeInMilliseconds: ClosedRange<Number>
    ): Data {
        // For linear assets outside ad breaks, estimate the stream start wallclock time once
        // from the end of the seekable range.
        if (metadata.playbackType.isLinear()
            && !metadata.isInsideAdBreak
            && metadata.approxStreamStartUnixTimeMs == null) {
            // Example: a current time of 10_000_000 ms and a range ending at 3_600_000 ms give a
            // start of 6_400_000 ms. Because the value is only set while it is null, later range
            // changes don't move it.
            val streamStartUnixMs = dateProvider.currentDate.time - rangeInMilliseconds.endInclusive.toLong()
            return metadata.copy(approxStreamStartUnixTimeMs = streamStartUnixMs)
        }
        return metadata
    }

    override fun playbackCurrentTimeChanged(metadata: Data, currentTimeInMillis: Long): Data {
        // The linear content playhead moves only outside ad breaks; non-linear positions arrive
        // through playbackCurrentTimeChangedWithoutSSAI instead.
        return if (!metadata.isInsideAdBreak && metadata.playbackType.isLinear()) {
            metadata.updateNielsenPlayheadForLinearAsset(currentTimeInMillis)
        } else metadata
    }

    override fun playbackCurrentTimeChangedWithoutSSAI(metadata: Data, currentTimeInMillis: Long): Data {
        // Outside ad breaks the non-linear playhead is the stream position itself, truncated to
        // seconds.
        return if (!metadata.isInsideAdBreak && !metadata.playbackType.isLinear()) {
            metadata.updateNielsenPlayheadForAdOrNonLinearAsset(currentTimeInMillis)
        } else metadata
    }

    override fun nativePlayerWillPlay(metadata: Data): Data {
        // isPlaying decides whether updateNielsenPlayheadForLinearAsset keeps updating; pause and
        // buffering both stop it.
        return metadata.copy(isPlaying = true)
    }

    override fun nativePlayerWillPause(metadata: Data): Data {
        return metadata.copy(isPlaying = false)
    }

    override fun nativePlayerIsBuffering(metadata: Data): Data {
        return metadata.copy(isPlaying = false)
    }

    override fun onAdBreakStarted(metadata: Data, adBreak: AdBreakData): Data {
        // The break is marked first so content time updates stop, then the last content playhead
        // is rounded. If no raw value is stored, the rounding leaves the playhead null.
        return metadata
            .copy(isInsideAdBreak = true)
            .roundUpPlayheadIfNeeded()
    }

    override fun onAdStarted(metadata: Data, adData: AdData, adBreak: AdBreakData): Data {
        // adInfo is replaced, not merged, so it only describes the current ad. Clearing the
        // playhead leaves the ad without a position until onAdPositionUpdate sets one.
        return metadata
            .copy(
                currentAdId = adData.identifier,
                adInfo = mapOf(
                    NielsenKeys.Type.value to adType(adData),
                    NielsenKeys.AssetId.value to adData.identifier,
                ),
            )
            .clearNielsenPlayhead()
    }

    override fun onAdPositionUpdate(
        metadata: Data,
        adPosition: Long,
        adBreakPosition: Long,
        adData: AdData,
        adBreak: AdBreakData
    ): Data {
        // Positions are taken only for the ad announced by onAdStarted; updates for another ad, or
        // after onAdEnded has cleared the id, are ignored.
        val useRaw = (metadata.currentAdId != null) && (metadata.currentAdId == adData.identifier)
        return if (useRaw) {
            metadata.updateNielsenPlayheadForAdOrNonLinearAsset(adPosition)
        } else metadata
    }

    override fun onAdEnded(metadata: Data, adData: AdData, adBreak: AdBreakData): Data {
        // Clearing the id stops position updates for the finished ad, then the last ad position is
        // rounded, e.g. 14_800 ms stored as 14 s becomes 15 s.
        return metadata
            .copy(currentAdId = null)
            .roundUpPlayheadIfNeeded()
    }

    override fun onAdBreakEnded(metadata: Data, adBreak: AdBreakData): Data {
        // Both playhead fields are cleared, so once isInsideAdBreak is false the next time update
        // sets the content playhead again.
        return metadata
            .clearNielsenPlayhead()
            .copy(isInsideAdBreak = false)
    }

    override fun sessionDidRetry(
        metadata: Data,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        mode: RetryMode
    ): Data {
        // Rebuilt as in sessionDidStart, so the tracking entry, stream name and stored response
        // follow the retried playout.
        return metadata
            .updateContentMetadata(assetMetadata, playoutResponseData)
            .applyNielsenTrackingType(
                playoutResponseData.nielsenTrackingType ?: metadata.nielsenTrackingType
            )
            .copy(playoutResponseData = playoutResponseData)
    }

    // Helpers

    private fun buildContentInfo(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
    ): Map<String, Any?> {
        // Type comes first and the asset info is added after it; with null asset metadata only the
        // Type entry remains.
        val contentInfo = mapOf(
            NielsenKeys.Type to ContentType.value,
        ).plus(
            assetMetadata?.toAssetInfo(playoutResponseData) ?: emptyMap()
        )
        return contentInfo.convertKeysToStrings()
    }

    private fun buildAppConfigDictionary(userMetadata: UserMetadata?): Map<String, Any?> {
        val metadata = mutableMapOf<String, Any?>()
        metadata[NielsenKeys.Sfcode.value] = nielsenConfiguration.sfcode
        metadata[NielsenKeys.AppName.value] = deviceContext.applicationName

        // Check for override app id from userMetadata otherwise default to nielsenConfiguration.appId
        @Suppress("UNCHECKED_CAST")
        val nielsenCustomProperties = userMetadata
            ?.customProperties
            ?.get(AddonName.Nielsen) as Map<String, Any?>?
        val nielsenAppIdOverride = nielsenCustomProperties?.get(NielsenConstants.NielsenAppIdOverride.value)
        // A non-empty string override in the Nielsen custom properties wins over
        // nielsenConfiguration.appId. An empty string, a non-string value or a missing entry falls
        // back to the configured id.
        if (nielsenAppIdOverride is String && nielsenAppIdOverride.isNotEmpty()) {
            metadata[NielsenKeys.AppId.value] = nielsenAppIdOverride
        } else {
            metadata[NielsenKeys.AppId.value] = nielsenConfiguration.appId
        }

        // The Debug key is present only when appConfiguration.isDebug is true; otherwise it is
        // absent rather than false.
        if (appConfiguration.isDebug) {
            metadata[NielsenKeys.Debug.value] = Debug.value
        }
        // Returned as a read-only copy of the mutable builder.
        return metadata.toMap()
    }

    private fun Data.updateContentMetadata(
        assetMetadata: AssetMetadata?,
        playoutResponseData: CommonPlayoutResponseData,
    ): Data {
        val contentInfo = buildContentInfo(playoutResponseData, assetMetadata)
        // streamInfoForPlay holds only the asset name. It is empty when assetMetadata is null, but
        // an empty name is still included.
        val streamInfoForPlay = assetMetadata?.name?.let {
            mapOf(ContentName.value to it)
        }.orEmpty()
        return copy(
            contentInfo = contentInfo,
            streamInfoForPlay = streamInfoForPlay,
        )
    }

    private fun Data.applyNielsenTrackingType(
        nielsenTrackingType: NielsenTrackingType
    ): Data {
        // Adds AdLoadType for DCR or AdModel for DTVR on top of the existing contentInfo; None
        // adds nothing but is still stored. plus removes no earlier key, so applying two different
        // types in a row would keep both entries.
        val updatedMetadata = contentInfo.plus(
            when (nielsenTrackingType) {
                NielsenTrackingType.DCR -> mapOf(AdLoadType to DynamicAdInsertion.value)
                NielsenTrackingType.DTVR -> mapOf(AdModel to Dtvr.value)
                NielsenTrackingType.None -> emptyMap()
            }.convertKeysToStrings()
        )
        return copy(
            contentInfo = updatedMetadata,
            nielsenTrackingType = nielsenTrackingType,
        )
    }

    // Nielsen Playhead

    private fun Data.clearNielsenPlayhead(): Data {
        // The raw value is cleared together with the seconds value, so a later
        // roundUpPlayheadIfNeeded can't round a stale position.
        return copy(nielsenPlayheadPosition = null, nielsenRawPlayheadPosition = null)
    }

    // Rounds the playhead (in seconds) up by one when the raw millisecond remainder is 750 or more,
    // e.g. 200(ms) = 0(s), 800(ms) = 1(s)
    private fun Data.roundUpPlayheadIfNeeded(): Data {
        // Stays null unless both the raw and the seconds values exist, so a missing raw value
        // clears the playhead instead of keeping it.
        var roundedValue: Long? = null

        nielsenRawPlayheadPosition?.let {
            // abs lets linear raw values, which are stored negated, round the same way: -6_405_800
            // gives a remainder of 800, so 6405 s becomes 6406 s.
            val remainder = abs(it) % 1_000

            nielsenPlayheadPosition?.let { sec ->
                roundedValue = if (remainder in 750..999) sec + 1 else sec
            }
        }

        return copy(nielsenPlayheadPosition = roundedValue)
    }

    /**
     * Used for ad positions and non-linear content; inWholeSeconds truncates, e.g. 5_800 ms gives
     * 5 s with a raw value of 5_800.
     */
    private fun Data.updateNielsenPlayheadForAdOrNonLinearAsset(playbackPosMs: Long): Data {
        return copy(
            nielsenPlayheadPosition = playbackPosMs.milliseconds.inWholeSeconds,
            nielsenRawPlayheadPosition = playbackPosMs,
        )
    }

    private fun Data.updateNielsenPlayheadForLinearAsset(playbackPosMs: Long): Data {
        // Does nothing until seekableRangeChanged has set the stream start. While not playing,
        // only a first non-zero position is taken, and only when no playhead exists yet.
        return approxStreamStartUnixTimeMs?.let { start ->
            if (isPlaying || (nielsenPlayheadPosition == null && playbackPosMs != 0L)) {
                // Update while playing, or once to set the first position.
                val wcts = start + playbackPosMs
                // Example: a start of 6_400_000 and a position of 5_800 give wcts 6_405_800, a
                // playhead of 6405 s and a raw value of -6_405_800.
                copy(
                    nielsenPlayheadPosition = wcts / 1000,
                    nielsenRawPlayheadPosition = -wcts,
                )
            } else this
        } ?: this
    }

    // Helpers

    private fun getAssetId(playoutResponseData: CommonPlayoutResponseData) : String? {
        // Linear and LiveStb streams are identified by service key and every other playback type
        // by content id. The when is exhaustive, so any new playback type must be mapped here
        // before the code compiles.
        return when(playoutResponseData.playbackType) {
            CommonPlaybackType.Linear,
            CommonPlaybackType.LiveStb -> {
                playoutResponseData.serviceKey
            }
            CommonPlaybackType.FullEventReplay,
            CommonPlaybackType.Preview,
            CommonPlaybackType.SingleLiveEvent,
            CommonPlaybackType.Clip,
            CommonPlaybackType.Download,
            CommonPlaybackType.Vod,
            CommonPlaybackType.VodStb -> {
                playoutResponseData.contentId
            }
        }
    }

    private fun AssetMetadata.toAssetInfo(
        playoutResponseData: CommonPlayoutResponseData,
    ): Map<NielsenKeys, Any?> {
        val airDate: String? = this.airDate
        // title is used only inside SegC and prefers the episode title over the asset name; the
        // Title key uses getFullTitle instead.
        val title = getTitle() ?: NotAvailable.value
        val contextualProgrammeName: String? = getContextualProgrammeName()
        val subBrandName: String? = subBrandName
        val fullTitle: String? = getFullTitle()
        val length: Long = getLength()
        val isFullEpisode: String? = isFullEpisodeNelsonBoolean()
        val graceId: String? = graceId
        // Blank or missing channel names become NotAvailable, which is used both as
        // ContentOriginator and inside SegC.
        val channelName = channelName
            ?.takeIf { it.isNotBlank() }
            ?: NotAvailable.value
        val mappedValues = mutableMapOf<NielsenKeys, Any?>()
        val assetId = getAssetId(playoutResponseData)

        mappedValues[NielsenKeys.AssetId] = assetId
        mappedValues[NielsenKeys.ProgrammeName] = contextualProgrammeName
        mappedValues[NielsenKeys.SubBrandName] = subBrandName
        mappedValues[NielsenKeys.Title] = fullTitle ?: NotAvailable.value
        mappedValues[NielsenKeys.Length] = length.toString()
        mappedValues[NielsenKeys.IsFullEpisode] = isFullEpisode
        mappedValues[NielsenKeys.AirDate] = airDate
        mappedValues[NielsenKeys.GraceId] = graceId
        mappedValues[NielsenKeys.ContentOriginator] = channelName

        // SegB is the custom segment (or the App Name) and SegC is that segment - Channel Name - Title

        val appName = nielsenConfiguration.customSegment ?: deviceContext.applicationName
        mappedValues[NielsenKeys.SegB] = appName

        // SegC is left out entirely for the Nowtv proposition, so the key is absent rather than
        // set to NotAvailable.
        if(proposition != AppConfiguration.Proposition.Nowtv)
            mappedValues[NielsenKeys.SegC] = "${appName} - ${channelName} - ${title}"

        // Every value here is a String or null, and nulls become NotAvailable, so a key can be
        // missing only through the SegC rule or the tracking filter.
        val nonNullMappedElements = mappedValues.mapValues {
            it.value as String? ?: NotAvailable.value
        }
        return nonNullMappedElements.filterKeysBasedOnTrackingType(playoutResponseData.nielsenTrackingType)
    }

    private fun Map<NielsenKeys, Any?>.filterKeysBasedOnTrackingType(nielsenTrackingType: NielsenTrackingType?): Map<NielsenKeys,  Any?> {
        // Only DTVR has a key list, so DTVR keeps just the entries named in DTVR_KEYS, while DCR,
        // None and null leave the map unchanged.
        if (nielsenTrackingType == DTVR || nielsenTrackingType == DCR){
            val requiredKeys = TRACKING_TYPE_KEYS[nielsenTrackingType]
            return requiredKeys?.let { keys ->
                filterKeys { it in keys }
            } ?: this
        }
        else return this
    }

    private fun AssetMetadata.getLength() : Long {
        // OneApp passes durationInMilliseconds unconverted for any asset type. Other propositions
        // give whole seconds for VodMetadata only and 0 for anything else. Example: 90_500 ms
        // gives 90500 for OneApp and 90 elsewhere.
        return when(proposition) {
            AppConfiguration.Proposition.OneApp -> this.durationInMilliseconds ?: 0
            else -> {
                (this as? VodMetadata)?.durationInMilliseconds?.milliseconds?.inWholeSeconds ?: 0
            }
        }
    }

    /**
     * Turns an empty name into null so callers can fall back with the elvis operator.
     */
    private fun AssetMetadata.getNameOrNull() = name.ifEmpty { null }

    private fun AssetMetadata.getTitle(): String? {
        return seriesMetadata?.episodeTitle
            ?: getNameOrNull()
    }

    private fun AssetMetadata.getFullTitle(): String? {
        // Needs both season and episode numbers. trim removes the leading space when the episode
        // title is null, giving e.g. S2E5. The return exits getFullTitle directly. Without both
        // numbers the plain episode title is used, and without series metadata the result is null.
        return seriesMetadata?.let { metadata ->
            if (metadata.episodeNumber != null
                && metadata.seasonNumber != null) {
                // e.g. "Episode Title S1E1"
                return "${metadata.episodeTitle ?: ""} S${metadata.seasonNumber}E${metadata.episodeNumber}".trim()
            } else  null
        }
        ?: seriesMetadata?.episodeTitle
    }

    private fun AssetMetadata.getContextualProgrammeName(): String? {
        // The programme name depends on the subtype: series name for full episodes, series name
        // then asset name for short form, asset name for movies, and for channels the live
        // programme name or the VOD asset name. None yields null, which later becomes
        // NotAvailable.
        return when(subType) {
            AssetMetadata.SubType.FullEpisodePlayer -> {
                seriesMetadata?.seriesName
            }
            AssetMetadata.SubType.ShortForm -> {
                seriesMetadata?.seriesName ?:
                getNameOrNull()
            }
            AssetMetadata.SubType.Movie -> {
                return this.getNameOrNull()
            }
            AssetMetadata.SubType.ExclusiveChannel,
            AssetMetadata.SubType.VodChannel -> {
                when(this) {
                    is LiveMetadata -> programmeName
                    is VodMetadata -> getNameOrNull()
                    else -> null
                }
            }
            AssetMetadata.SubType.None -> {
                null
            }
        }
    }

    private fun adType(adData: AdData): String {
        // A missing position, or any other position type, reports the generic AdType value.
        val type = when(adData.positionWithinAdBreak?.type) {
            AdPositionType.PreRoll -> Preroll
            AdPositionType.MidRoll -> Midroll
            AdPositionType.PostRoll -> Postroll
            else -> AdType
        }
        return type.value
    }

    private fun AssetMetadata.isFullEpisodeNelsonBoolean() : String? {
        // Null stays null so toAssetInfo reports NotAvailable rather than False.
        return when (isFullEpisode) {
            true -> True.value
            false -> False.value
            null -> null
        }
    }

    /**
     * Live assets use the programme start and VOD assets the availability date; a missing date
     * yields null.
     */
    private val AssetMetadata.airDate: String?
        get() =
            when(this) {
                is LiveMetadata -> programmeStarted?.formattedString()
                is VodMetadata -> availableSince?.formattedString()
            }

    /**
     * Formats with the DateFormat pattern from NielsenConstants.
     */
    private fun Date.formattedString() : String {
        return formatDate(
            this.time.milliseconds, DateFormat.value
        )
    }

    private fun Map<NielsenKeys, Any?>.convertKeysToStrings(): Map<String, Any?> {
        // Maps each NielsenKeys entry to its string value; if two keys shared a value, the later
        // entry would overwrite the earlier one.
        return mapKeys { (key, _) -> key.value }
    }

    companion object {

        // Keys kept in the asset info for DTVR tracking.
        private val DTVR_KEYS = listOf(
            NielsenKeys.Type,
            NielsenKeys.AdLoadType,
            NielsenKeys.AdModel
        )

        /**
         * DCR has no entry here, so filterKeysBasedOnTrackingType leaves DCR asset info
         * unfiltered.
         */
        private val TRACKING_TYPE_KEYS = mapOf(
            DTVR to DTVR_KEYS,
        )
    }
}
