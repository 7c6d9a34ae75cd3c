/*
 * Reports playback to comScore by turning player session and ad events into calls on a
 * ComScoreWrapper. initialiseAddon stores user and session values and initialises the wrapper.
 * sessionDidStart and updateAssetMetadata build the content StreamingMetadata and the content type
 * from the playout response and asset metadata. The play, pause, stop and ad callbacks then push
 * that metadata and drive the wrapper's tracking state. Two flags, isPlaying and
 * shouldSetContentMetadataForFirstPlay, decide when content metadata is pushed again and whether
 * play resumes after a metadata change.
 */
package com.sky.core.player.sdk.addon.comScore

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdListener
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.metadata.EventMetadata
import com.sky.core.player.addon.common.metadata.LiveMetadata
import com.sky.core.player.addon.common.metadata.VodMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.RemoteConfigData
import com.sky.core.player.addon.common.session.UserMetadata
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.kodein.di.instance

public class ComScoreAddon(
    configuration: ComScoreConfiguration,
    injector: AddonInjector,
    private val proposition: AppConfiguration.Proposition
) : Addon, AdListener {
    /**
     * Resolved lazily from the injector, with the configuration passed as the factory argument, so
     * the wrapper is first created when a callback uses it.
     */
    private val wrapper by injector.di.instance<ComScoreConfiguration, ComScoreWrapper>(arg = configuration)
    private val deviceContext by injector.di.instance<DeviceContext>()

    /**
     * Set in initialiseAddon from the account segment list joined with "|", so ["a","b"] becomes
     * "a|b" and later "peacock-a|b" as C3 for the non-OneApp propositions.
     */
    private var accountSegments: String? = null
    /**
     * Whole seconds of the playout bookmark, or 0 when there is none; compared with ad break start
     * times to decide first-play metadata.
     */
    private var bookmarkTime: Long = 0
    private var feedType: String? = null
    private var isAdvertisingEnabled: Boolean? = null
    /**
     * Null until sessionDidStart runs; while null, setContentMetadata pushes nothing and
     * onAdStarted reports AdType.Other.
     */
    private var mainContentType: ContentType? = null
    private var playoutResponseData: CommonPlayoutResponseData? = null
    private var station: String? = null
    private var streamingMetadata: StreamingMetadata? = null
    /**
     * True means the next nativePlayerWillPlay pushes content metadata before play; cleared after
     * that push and reset by ad break data or SSAI release.
     */
    private var shouldSetContentMetadataForFirstPlay = true
    private var isPlaying = false

    override fun name(): String = "comScore"

    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions?,
        userMetadata: UserMetadata?,
        prefetchStage: PrefetchStage,
        remoteConfigData: RemoteConfigData
    ): Boolean {
        // Downloads and previews return false, so the wrapper is never initialised and no user
        // fields are stored for them.
        return when (sessionItem.assetType) {
            CommonPlaybackType.Download, CommonPlaybackType.Preview -> false
            else -> {
                initialiseWrapper(userMetadata?.deviceAdvertisingTrackingConsent)
                accountSegments = userMetadata?.accountSegment?.joinToString(separator = "|")
                feedType = userMetadata?.callSign
                isAdvertisingEnabled = sessionOptions?.advertisingEnabled
                station = userMetadata?.callSign
                true
            }
        }
    }

    override fun updateAssetMetadata(assetMetadata: AssetMetadata?) {
        streamingMetadata = when (assetMetadata) {
            is LiveMetadata -> playoutResponseData?.let {
                assetMetadata.buildStreamingLiveMetadata(
                    playoutResponseData = it
                )
            }

            is VodMetadata -> playoutResponseData?.let {
                assetMetadata.buildStreamingVodMetadata(
                    playoutResponseData = it
                )
            }

            null -> null
        }

        // Stops the current measurement before new content metadata is set, then restarts it if
        // content is playing, so the old and new metadata are never mixed in one play period.
        wrapper.trackStop()
        setContentMetadata(streamingMetadata, mainContentType)
        if (isPlaying) {
            wrapper.trackPlay()
        }
    }

    override fun nativePlayerWillPlay() {
        // On first play the content metadata is pushed here, unless onAdBreakDataReceived found an
        // ad break at the bookmark, in which case onAdBreakEnded pushes it after the ads.
        if (shouldSetContentMetadataForFirstPlay) {
            setContentMetadata(streamingMetadata, mainContentType)
            shouldSetContentMetadataForFirstPlay = false
        }

        // Recorded so updateAssetMetadata knows whether to restart play after its stop.
        isPlaying = true
        wrapper.trackPlay()
    }

    override fun nativePlayerWillPause() {
        isPlaying = false
        wrapper.trackPause()
    }

    override fun onSessionEndAfterContentFinished() {
        wrapper.trackStop()
    }

    override fun onSessionKilled() {
        wrapper.trackStop()
    }

    override fun onSessionErrored() {
        wrapper.trackStop()
    }

    override fun sessionWillRetry(error: CommonPlayerError) {
        // A retry pauses measurement and sessionDidRetry resumes it; neither callback checks
        // isPlaying.
        wrapper.trackPause()
    }

    override fun sessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        mode: RetryMode
    ) {
        wrapper.trackPlay()
    }

    override fun sessionDidStart(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?
    ) {
        // Built from the new playout response directly, unlike updateAssetMetadata, which relies
        // on the stored one.
        streamingMetadata = when (assetMetadata) {
            is VodMetadata -> assetMetadata.buildStreamingVodMetadata(playoutResponseData)
            is LiveMetadata -> assetMetadata.buildStreamingLiveMetadata(playoutResponseData)
            null -> null
        }

        // Kept for later updateAssetMetadata calls, which rebuild metadata against this response.
        this.playoutResponseData = playoutResponseData
        mainContentType = when (playoutResponseData.playbackType) {
            CommonPlaybackType.SingleLiveEvent,
            CommonPlaybackType.Linear,
            CommonPlaybackType.LiveStb -> ContentType.Live

            CommonPlaybackType.FullEventReplay,
            CommonPlaybackType.Vod,
            CommonPlaybackType.VodStb -> ContentType.LongFormOnDemand

            CommonPlaybackType.Preview,
            CommonPlaybackType.Clip -> ContentType.ShortFormOnDemand

            CommonPlaybackType.Download -> ContentType.Other
        }
        // A bookmark at 90500 ms becomes 90, because inWholeSeconds drops the fraction; a missing
        // bookmark gives 0.
        bookmarkTime = playoutResponseData.bookmark?.positionMS?.toDuration(DurationUnit.MILLISECONDS)?.inWholeSeconds ?: 0L
    }

    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        // Live content maps every ad to AdType.Live; on-demand content uses the ad's position in
        // its break; any other or null content type reports AdType.Other.
        val adType = when (mainContentType) {
            ContentType.Live -> AdType.Live
            ContentType.LongFormOnDemand,
            ContentType.ShortFormOnDemand -> {
                when (adData.positionWithinAdBreak?.type) {
                    AdPositionType.PreRoll -> AdType.LinearOnDemandPreRoll
                    AdPositionType.MidRoll -> AdType.LinearOnDemandMidRoll
                    AdPositionType.PostRoll -> AdType.LinearOnDemandPostRoll
                    else -> return
                }
            }

            else -> AdType.Other
        }

        val adMetadata = StreamingMetadata.Builder()
            .withAssetLength(adData.duration)
            .withAdTagUrl(adData.adTagUrl)
            .withAdServerCampaign(adData.huluCCR?.campaignId)
            .withAdCreativeId(adData.huluCCR?.creativeId)
            .withAdPlacementId(adData.huluCCR?.placementId)
            .buildAd()

        wrapper.setAdMetadata(adMetadata, adType)
        wrapper.trackAdvertStart()
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        // Stopping here ends the ad measurement; content play resumes only when the whole break
        // ends.
        wrapper.trackStop()
    }

    override fun onAdBreakEnded(adBreak: AdBreakData) {
        // After a post-roll break no content follows, so content metadata and play are pushed only
        // for breaks in other positions.
        if (adBreak.positionWithinStream?.type != AdPositionType.PostRoll) {
            setContentMetadata(streamingMetadata, mainContentType)
            wrapper.trackPlay()
        }
    }

    override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {
        shouldSetContentMetadataForFirstPlay = willPlayContentBeforeAds(adBreaks, bookmarkTime)
    }

    override fun onSSAISessionReleased() {
        shouldSetContentMetadataForFirstPlay = true
    }

    private fun VodMetadata.buildStreamingVodMetadata(playoutResponseData: CommonPlayoutResponseData): StreamingMetadata {
        val builder = buildCommon()
        // Uses the series name when series metadata exists, otherwise the programme name.
        builder.withProgramTitle(seriesMetadata?.seriesName ?: programmeName)
        when (proposition) {
            AppConfiguration.Proposition.OneApp -> {
                builder.withC6(seriesMetadata?.seriesName ?: programmeName)
                    .withContentId(playoutResponseData.thirdPartyData?.freewheel?.contentId ?: "0")
            }

            AppConfiguration.Proposition.Peacock,
            AppConfiguration.Proposition.Nowtv,
            AppConfiguration.Proposition.SkyShowtime,
            AppConfiguration.Proposition.ShowMax -> {
                builder.withC6(networkName, seriesMetadata?.seriesName ?: name, subGenre)
                    .withContentId(playoutResponseData.contentId)
            }
        }

        availableSince?.let { builder.withDigitalAirdate(it) }
        tvAirdate?.let { builder.withTvAirdate(it) }

        return builder.build()
    }

    private fun LiveMetadata.buildStreamingLiveMetadata(playoutResponseData: CommonPlayoutResponseData): StreamingMetadata {
        val builder = buildCommon()
        // Event metadata is identified by the content id and other live metadata by the service
        // key; the id is used only outside OneApp.
        val id = if (this is EventMetadata) {
            playoutResponseData.contentId
        } else {
            playoutResponseData.serviceKey
        }
        when (proposition) {
            AppConfiguration.Proposition.OneApp -> {
                builder.withC6(programmeName).withProgramTitle(programmeName)
                    .withContentId(playoutResponseData.thirdPartyData?.freewheel?.contentId ?: "0")
            }

            AppConfiguration.Proposition.Peacock,
            AppConfiguration.Proposition.Nowtv,
            AppConfiguration.Proposition.SkyShowtime,
            AppConfiguration.Proposition.ShowMax -> {
                builder.withC6(networkName, name, subGenre).withProgramTitle(channelName)
                    .withContentId(id)
            }
        }
        programmeStarted?.let { builder.withDigitalAirdate(it) }
        tvAirdate?.let { builder.withTvAirdate(it) }

        return builder.build()
    }

    private fun AssetMetadata.buildCommon(): StreamingMetadata.Builder {
        val streamingMetadataBuilder = StreamingMetadata.Builder()
        // True only when advertising was explicitly disabled; a null isAdvertisingEnabled, as when
        // session options were absent, gives false.
        val isTelevisionPlaying =
            (this is LiveMetadata || this is VodMetadata) && isAdvertisingEnabled == false
        streamingMetadataBuilder
            .withC4(
                when (deviceContext.platformName) {
                    "AndroidTV" -> "Android TV"
                    "tvOS" -> "AppleTV"
                    "FireTV" -> "Amazon Fire TV"
                    else -> null
                }
            )
            .withBrand(networkName)
            .withContentGenre(subGenre)
            .withCompleteEpisode(isFullEpisode)
            .withAssetLength(durationInMilliseconds)
            .withProgramId(seriesMetadata?.seriesId)
            .withSeasonNumber(seriesMetadata?.seasonNumber)
            .withEpisodeNumber(seriesMetadata?.episodeNumber)
            .withFeedType(feedType)
            .withAdvertisementLoadFlag(isTelevisionPlaying)

        // Each proposition sets C3, station and episode title differently; OneApp uses the call
        // sign stored in initialiseAddon as station.
        when (proposition) {
            AppConfiguration.Proposition.OneApp -> {
                streamingMetadataBuilder.withC3(networkName)
                    .withStation(station)
                    .withEpisodeTitle(seriesMetadata?.episodeTitle)
            }

            AppConfiguration.Proposition.SkyShowtime,
            AppConfiguration.Proposition.ShowMax,
            AppConfiguration.Proposition.Peacock,
            AppConfiguration.Proposition.Nowtv -> {
                streamingMetadataBuilder.withC3("peacock-$accountSegments")
                    .withStation(networkName)
                    .withEpisodeTitle(this.name)
            }
        }

        return streamingMetadataBuilder
    }

    private fun initialiseWrapper(isAdsTrackingConsented: Boolean?) {
        val persistentMetadataBuilder = PersistentMetadata.Builder()
        // Consent is set on the persistent metadata only when the user metadata gives a value, so
        // unknown consent leaves the builder's default.
        isAdsTrackingConsented?.let {
            persistentMetadataBuilder.withAdvertisingTrackingUserConsent(isAdsTrackingConsented)
        }

        val persistentMetadata = persistentMetadataBuilder.build()

        wrapper.initialise(persistentMetadata)
    }

    private fun setContentMetadata(
        streamingMetadata: StreamingMetadata?,
        mainContentType: ContentType?
    ) {
        // Nothing is sent until both the streaming metadata and the content type exist, which
        // needs sessionDidStart to have run.
        if (streamingMetadata != null && mainContentType != null) {
            wrapper.setContentMetdata(streamingMetadata, mainContentType)
        }
    }

    // Content plays first unless a non-empty ad break starts at the bookmark position.
    private fun willPlayContentBeforeAds(
        adBreaks: List<AdBreakData>,
        bookmarkTime: Long
    ): Boolean {
        // With bookmarkTime 0, a break starting at 0 that has ads gives false, while an empty
        // break at 0 or a break starting later gives true.
        return adBreaks.none {
            it.startTime == bookmarkTime && it.ads.isNotEmpty()
        }
    }

    companion object
}
