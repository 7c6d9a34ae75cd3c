/*
 * Turns player-session and ad callbacks into calls on a ComScore wrapper: start, play, pause,
 * stop, seek and advert start, each preceded by the matching content or ad metadata.
 * initialiseAddon runs first: it refuses Preview and Download assets, sets up the wrapper's
 * persistent metadata and stores user and session values. buildCommon reads those stored values
 * later. sessionDidStart then builds the content metadata from asset and playout data, works out
 * the content type and turns the bookmark into seconds. Ad callbacks switch the wrapper to per-ad
 * metadata and later restore the content metadata. A flag set from the ad-break list decides
 * whether content metadata is set on the first play.
 */
package com.sky.core.player.sdk.addon.comScore.internal

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdListener
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.factory.AppConfiguration.Proposition
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.metadata.EventMetadata
import com.sky.core.player.addon.common.metadata.LiveMetadata
import com.sky.core.player.addon.common.metadata.VodMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.comScore.metadata.PersistentMetadata
import com.sky.core.player.sdk.addon.comScore.metadata.StreamingMetadata
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * The proposition chooses which values fill C3, C6, station, episode title, program title and
 * content id; propositions not listed in the branches get only the common fields.
 */
internal class ComScoreAddon(
    private val wrapper: ComScoreWrapper,
    private val deviceContext: DeviceContext,
    private val proposition: AppConfiguration.Proposition
) : Addon, AdListener {

    override fun name(): String {
        return AddonName.Comscore.instanceName
    }

    /**
     * Kept so updateAssetMetadata can rebuild metadata; while it is still null, updates produce
     * null metadata and nothing is sent.
     */
    private var playoutResponseData: CommonPlayoutResponseData? = null
    private var streamingMetaData: StreamingMetadata? = null
    private var mainContentType: ContentType? = null
    /**
     * Held in whole seconds and compared directly with each ad break's startTime.
     */
    private var bookmarkTime: Long = 0
    /**
     * Starts true, is cleared after the first play sets content metadata, and is set again when an
     * SSAI session is released.
     */
    private var shouldSetContentMetadataForFirstPlay: Boolean = true
    /**
     * Lets updateAssetMetadata resume tracking only if playback was running.
     */
    private var isPlaying = false

    //region Persistent Data
    private var accountSegments: String? = null
    /**
     * feedType and station both take the user's callSign.
     */
    private var feedType : String? = null
    private var station : String? = null
    /**
     * Nullable so that only an explicit false marks advertising as disabled; null means it is not
     * flagged.
     */
    private var isAdvertisingEnabled : Boolean? = null
    //endregion

    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions?,
        userMetadata: UserMetadata?,
        sessionMetadata: SessionMetadata
    ): Boolean {
        // Preview and Download return false before any state is stored or the wrapper is set up.
        return when (sessionItem.assetType) {
            CommonPlaybackType.Preview, CommonPlaybackType.Download -> {
                return false
            }
            else -> {
                initialiseWrapper(userMetadata?.deviceAdvertisingTrackingConsent)
                // Segments are joined with a pipe, so ["a", "b"] becomes "a|b"; it is null when
                // the user metadata or its segment list is null.
                accountSegments = userMetadata?.accountSegment?.joinToString("|")
                feedType = userMetadata?.callSign
                isAdvertisingEnabled = sessionOptions?.advertisingEnabled
                station = userMetadata?.callSign
                true
            }
        }
    }

    override fun sessionDidStart(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?
    ) {
        val metadata = when (assetMetadata) {
            is VodMetadata -> buildStreamingVodMetadata(
                assetMetadata,
                playoutResponseData
            )
            is LiveMetadata -> buildStreamingLiveMetadata(
                assetMetadata,
                playoutResponseData
            )
            null -> null
        }

        streamingMetaData = metadata
        this.playoutResponseData = playoutResponseData
        // Playback types fall into four content types; the result picks the ad type in onAdStarted
        // and goes with every content-metadata call.
        this.mainContentType = when (playoutResponseData.playbackType) {
            CommonPlaybackType.Download -> ContentType.Other
            CommonPlaybackType.Preview, CommonPlaybackType.Clip -> ContentType.ShortFormOnDemand
            CommonPlaybackType.SingleLiveEvent, CommonPlaybackType.Linear, CommonPlaybackType.LiveStb -> ContentType.Live
            CommonPlaybackType.FullEventReplay, CommonPlaybackType.Vod, CommonPlaybackType.VodStb -> ContentType.LongFormOnDemand
        }
        // Truncates to whole seconds, so a bookmark of 90500 ms becomes 90; with no bookmark the
        // value is 0.
        this.bookmarkTime = playoutResponseData.bookmark?.positionMS?.toDuration(DurationUnit.MILLISECONDS)?.inWholeSeconds ?: 0
    }

    override fun updateAssetMetadata(assetMetadata: AssetMetadata?) {
        // This rebuild uses the stored playout data, not a fresh response.
        streamingMetaData = when (assetMetadata) {
            is VodMetadata -> playoutResponseData?.let { buildStreamingVodMetadata(assetMetadata, it) }
            is LiveMetadata -> playoutResponseData?.let { buildStreamingLiveMetadata(assetMetadata, it) }
            null -> null
        }

        // Metadata changes mid-stream are reported by stopping, setting the new content metadata
        // and playing again if content is playing, so the new values start a fresh measurement.
        wrapper.trackStop()
        // Sends nothing when either the metadata or the content type is null, though the stop
        // above still happens.
        setContentMetadata(streamingMetaData, mainContentType)
        if (isPlaying) {
            wrapper.trackPlay()
        }
    }

    override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {
        // Uses whatever bookmarkTime holds when the breaks arrive, which is 0 if sessionDidStart
        // has not run yet.
        shouldSetContentMetadataForFirstPlay = willPlayContentBeforeAds(adBreaks, bookmarkTime)
    }

    override fun onSSAISessionReleased() {
        shouldSetContentMetadataForFirstPlay = true
    }

    override fun nativePlayerWillSeek(positionInMs: Long) {
        wrapper.trackSeekStart()
    }

    /**
     * Returns false only when a break that holds ads starts exactly at the bookmark. For example,
     * bookmark 0 and a break at 0 with two ads gives false, so the first play skips content
     * metadata and the ad metadata takes over.
     */
    private fun willPlayContentBeforeAds(adBreakData: List<AdBreakData>, bookmarkTime: Long): Boolean {
        if (adBreakData.isEmpty()) {
            return true
        }

        adBreakData
            .filter { it.ads.isNotEmpty() }
            .forEach {
                if (it.startTime == bookmarkTime) {
                    return false
                }
            }

        return true
    }

    override fun nativePlayerWillPlay() {
        // Content metadata is set only on the first play that follows a reset; later plays reuse
        // what the wrapper already holds.
        if (shouldSetContentMetadataForFirstPlay) {
            setContentMetadata(streamingMetaData, mainContentType)
            shouldSetContentMetadataForFirstPlay = false
        }

        isPlaying = true
        wrapper.trackPlay()
    }

    override fun nativePlayerWillPause() {
        isPlaying = false
        wrapper.trackPause()
    }

    /**
     * Live content always maps to the Live ad type. On-demand content needs a pre-, mid- or
     * post-roll position. Any other content type, including a null one, maps to Other.
     */
    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        val adType = when (mainContentType) {
            ContentType.Live -> AdType.Live
            ContentType.LongFormOnDemand, ContentType.ShortFormOnDemand ->
                when (adData.positionWithinAdBreak?.type) {
                    AdPositionType.PreRoll -> AdType.LinearOnDemandPreRoll
                    AdPositionType.MidRoll -> AdType.LinearOnDemandMidRoll
                    AdPositionType.PostRoll -> AdType.LinearOnDemandPostRoll
                    else -> return
                }
            else -> AdType.Other
        }

        // Ad metadata is built fresh for each ad from its duration, tag URL and campaign, creative
        // and placement ids.
        wrapper.setAdMetadata(
            StreamingMetadata.Builder() 
                .withAssetLength(adData.duration)
                .withAdTagUrl(adData.adTagUrl)
                .withAdServerCampaign(adData.huluCCR?.campaignId)
                .withAdCreativeId(adData.huluCCR?.creativeId)
                .withAdPlacementId(adData.huluCCR?.placementId)
                .buildAd(),
            adType
        )
        wrapper.trackAdvertStart()
    }

    override fun onAdBreakEnded(adBreak: AdBreakData) {
        // Restore content metadata unless the break was a postroll.
        if (adBreak.positionWithinStream?.type != AdPositionType.PostRoll) {
            // A break whose position is null also takes this branch, since null is not PostRoll.
            setContentMetadata(streamingMetaData, mainContentType)
            wrapper.trackPlay()
        }
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        // Each ad ends with a stop; the next onAdStarted or onAdBreakEnded starts tracking again.
        wrapper.trackStop()
    }

    /**
     * Killed, errored and finished sessions all end with a stop.
     */
    override fun onSessionKilled() =  wrapper.trackStop()

    override fun onSessionErrored() = wrapper.trackStop()

    override fun onSessionEndAfterContentFinished() = wrapper.trackStop()

    override fun sessionWillRetry(error: CommonPlayerError) {
        // A retry is reported as a pause, and the play comes in sessionDidRetry.
        wrapper.trackPause()
    }

    override fun sessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        mode: RetryMode
    ) {
        // Playback resumes without rebuilding metadata, even though new playout data and asset
        // metadata are passed in.
        wrapper.trackPlay()
    }

    private fun initialiseWrapper(isAdsTrackingConsented: Boolean?) {
        val builder = PersistentMetadata.Builder()
        // Consent is added only when known; otherwise the builder keeps its own default.
        isAdsTrackingConsented?.let {
            builder.withAdvertisingTrackingUserConsent(it)
        }

        wrapper.initialise(builder.build())
    }

    internal companion object

    /**
     * Returns an unbuilt builder so the live and VOD builders can add their own fields before
     * build().
     */
    private fun buildCommon(assetMetadata: AssetMetadata) : StreamingMetadata.Builder {
        val metadata = StreamingMetadata.Builder()
        val isLiveBadgeRequested = assetMetadata is LiveMetadata || assetMetadata is VodMetadata
        // The advertisement load flag is true only for live or VOD metadata when advertising was
        // explicitly disabled at initialisation.
        val isAdvertisingDisabled = isLiveBadgeRequested && isAdvertisingEnabled == false

        return metadata
            .withC4(when (deviceContext.platformName) {
                "FireTV" -> "Amazon Fire TV"
                "tvOS" -> "AppleTV"
                "AndroidTV" -> "Android TV"
                else -> null
            })
            .withBrand(assetMetadata.networkName)
            .withContentGenre(assetMetadata.subGenre)
            .withCompleteEpisode(assetMetadata.isFullEpisode)
            .withAssetLength(assetMetadata.durationInMilliseconds)
            .withProgramId(assetMetadata.seriesMetadata?.seriesId)
            .withSeasonNumber(assetMetadata.seriesMetadata?.seasonNumber)
            .withEpisodeNumber(assetMetadata.seriesMetadata?.episodeNumber)
            .withFeedType(feedType)
            .withAdvertisementLoadFlag(isAdvertisingDisabled)
            .apply {
                // OneApp takes C3 from the network name and station from the callSign. The other
                // four propositions build C3 from accountSegments: "a|b" gives "peacock-a|b" and
                // null gives "peacock-null". They take station from the network name.
                when (proposition) {
                    Proposition.OneApp -> this
                        .withC3(assetMetadata.networkName)
                        .withStation(station)
                        .withEpisodeTitle(assetMetadata.seriesMetadata?.episodeTitle)
                    Proposition.Peacock,
                    Proposition.Nowtv,
                    Proposition.SkyShowtime,
                    Proposition.ShowMax -> this
                        .withC3("peacock-${accountSegments}")
                        .withStation(assetMetadata.networkName)
                        .withEpisodeTitle(assetMetadata.name)
                    else -> this
                }
            }
    }

    private fun buildStreamingLiveMetadata(assetMetadata: LiveMetadata, playoutResponseData: CommonPlayoutResponseData): StreamingMetadata {
        // This id is used only by the non-OneApp branch: events use the playout contentId, other
        // live assets the serviceKey.
        val contentId = if (assetMetadata is EventMetadata) {
            playoutResponseData.contentId
        } else {
            playoutResponseData.serviceKey
        }

        return buildCommon(assetMetadata).apply {
            when (proposition) {
                Proposition.OneApp -> {
                    this.withC6(assetMetadata.programmeName)
                        .withProgramTitle(assetMetadata.programmeName)
                        .withContentId(playoutResponseData.thirdPartyData?.freewheel?.contentId ?: "0")
                }
                Proposition.Peacock,
                Proposition.Nowtv,
                Proposition.SkyShowtime,
                Proposition.ShowMax -> {
                    // Here C6 gets three parts (network, asset name, sub-genre), while OneApp
                    // passes just the programme name.
                    this.withC6(assetMetadata.networkName, assetMetadata.name, assetMetadata.subGenre)
                        .withProgramTitle(assetMetadata.channelName)
                        .withContentId(contentId)
                }
                else -> { }
            }
            // Airdates are set only when present, so missing values leave the builder's defaults.
            assetMetadata.programmeStarted?.let{this.withDigitalAirdate(it)}
            assetMetadata.tvAirdate?.let{ this.withTvAirdate(it)}
        }.build()
    }

    private fun buildStreamingVodMetadata(assetMetadata: VodMetadata, playoutResponseData: CommonPlayoutResponseData): StreamingMetadata {
        return buildCommon(assetMetadata).apply {
            // Set before the proposition branch; the series name is used when present, otherwise
            // the programme name.
            withProgramTitle(assetMetadata.seriesMetadata?.seriesName ?: assetMetadata.programmeName)

            when (proposition) {
                Proposition.OneApp -> {
                    withC6(assetMetadata.seriesMetadata?.seriesName ?: assetMetadata.programmeName)
                        .withContentId(playoutResponseData.thirdPartyData?.freewheel?.contentId
                            ?: "0")
                }
                Proposition.Peacock,
                Proposition.Nowtv,
                Proposition.SkyShowtime,
                Proposition.ShowMax -> {
                    // When there is no series name, the asset name fills the middle C6 part rather
                    // than the programme name.
                    this.withC6(
                        assetMetadata.networkName,
                        assetMetadata.seriesMetadata?.seriesName ?: assetMetadata.name,
                        assetMetadata.subGenre
                    )
                        .withContentId(playoutResponseData.contentId)
                }
                else -> { }
            }

            // For VOD the digital airdate comes from availableSince, where live uses
            // programmeStarted.
            assetMetadata.availableSince?.let { withDigitalAirdate(it) }
            assetMetadata.tvAirdate?.let { withTvAirdate(it) }
        }.build()
    }

    /**
     * Needs both values; a missing one means nothing is sent, for example before sessionDidStart
     * or for null asset metadata.
     */
    private fun setContentMetadata(streamingMetadata: StreamingMetadata?, mainContentType: ContentType?) {
        if(streamingMetadata != null && mainContentType != null) {
            wrapper.setContentMetdata(streamingMetadata, mainContentType)
        }
    }
}
