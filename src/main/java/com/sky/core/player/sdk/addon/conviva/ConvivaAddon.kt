/*
 * Turns player-session callbacks into calls on convivaAnalytics, taking most payloads from
 * `metadata` rather than from the callback arguments. sessionWillStart creates the session and
 * sets up video and ad analytics before the main playback request is reported. sessionWillEnd
 * reports the end of main playback, and the kill, error and content-finished hooks release the
 * wrapper. Private flags follow the loading phase and the ad-break and ad state, and these flags
 * decide how pauses, errors, warnings and ad starts are reported. Every player state change goes
 * through dispatchState, which tells the audio-track buffering workaround about the state before
 * the mapped state is reported.
 */
package com.sky.core.player.sdk.addon.conviva

import com.sky.core.player.addon.common.VideoQualityCapEvent
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.data.CommonAdaptiveTrackSelectionInfo
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.data.StartupMilestone
import com.sky.core.player.addon.common.data.track.CommonAudioTrackMetadata
import com.sky.core.player.addon.common.data.track.CommonTextTrackMetadata
import com.sky.core.player.addon.common.data.track.CommonTrackMetadata
import com.sky.core.player.addon.common.error.AddonError
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.error.CommonPlayerWarning
import com.sky.core.player.addon.common.internal.data.CommonPlayerState
import com.sky.core.player.addon.common.internal.util.toHMSMS
import com.sky.core.player.addon.common.logging.VideoStartUpTime
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonTimedMetaData
import com.sky.core.player.addon.common.playout.DeviceHealth
import com.sky.core.player.addon.common.playout.DisplayProperties
import com.sky.core.player.addon.common.playout.ExternalDisplayType
import com.sky.core.player.addon.common.scte35Parser.data.AdCue
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.conviva.data.ConvivaMetadata
import com.sky.core.player.sdk.addon.conviva.data.NativeConvivaKeys
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter
import com.sky.core.player.sdk.addon.metadata.AddonWithMetadata
import kotlin.properties.Delegates

/**
 * Maps each CommonPlayerState one-to-one onto a NativeConvivaKeys state constant. Because this
 * `when` is an expression over the enum, adding an enum value without a branch stops it compiling.
 */
fun CommonPlayerState.toConvivaPlayerState(): String = when(this) {
    CommonPlayerState.BUFFERING -> NativeConvivaKeys.PLAYER_STATE_BUFFERING
    CommonPlayerState.PLAYING -> NativeConvivaKeys.PLAYER_STATE_PLAYING
    CommonPlayerState.PAUSED -> NativeConvivaKeys.PLAYER_STATE_PAUSED
    CommonPlayerState.STOPPED -> NativeConvivaKeys.PLAYER_STATE_STOPPED
    CommonPlayerState.UNKNOWN -> NativeConvivaKeys.PLAYER_STATE_UNKNOWN
}

/**
 * `metadata`, read by nearly every callback, is not declared here; this class passes
 * metadataAdapter to its AddonWithMetadata base class. shouldReportTimedMetadata gates both
 * onTimedMetaData and onEndOfEventMarkerReceived.
 */
internal class ConvivaAddon(
    private val convivaAnalytics: ConvivaAnalyticsWrapper,
    private val audioTrackChangeInducedBufferingWorkaround: AudioTrackChangeInducedBufferingWorkaround,
    metadataAdapter: AddonMetadataAdapter<ConvivaMetadata>,
    private val shouldReportTimedMetadata: Boolean,
) : AddonWithMetadata<ConvivaMetadata, AddonMetadataAdapter<ConvivaMetadata>>(metadataAdapter) {

    /**
     * The setter sends an update only when the new map is non-empty and differs from the stored
     * one, so repeated identical track metadata is sent once. A null or empty map is stored but
     * never sent. For example, two audio changes yielding the same map produce a single
     * updateMetadata call.
     */
    private var trackMetadata: Map<String, Any?>? = null
        set(value) {
            if (!value.isNullOrEmpty() && value != field) convivaAnalytics.updateMetadata(value)
            field = value
        }

    /**
     * Set by onReportAdBreakStarted and cleared by onAdBreakEnded. It decides whether an early
     * pause sends states, whether fatal errors also go out as ad errors, and which stream warnings
     * go to.
     */
    private var isInsideAdBreak = false
    /**
     * isInsideAd, isPlayingAd and currentAdPos describe the current ad. onAdPositionUpdate uses
     * them so that adStarted is sent once per ad, and resetAdTrackingState clears all three.
     */
    private var isInsideAd = false
    private var isPlayingAd = false
    private var currentAdPos: Long? = null
    private var currentPositionMs: Long = 0L
    private var isSeeking: Boolean = false

    /**
     * Set true by an auto-pause outside an ad break or by userInputWaitStarted. Cleared by the
     * first play after such an auto-pause or by userInputWaitEnded.
     */
    private var isWaitingForUserInput by Delegates.observable(false) { _, _, _ -> }

    /**
     * Starts as Loading, becomes AutoPaused on a pause before any play, and becomes Loaded on the
     * first play. No code here sets it back to Loading, so each instance goes through this
     * sequence once.
     */
    private var loadingState: LoadingState = LoadingState.Loading
    private enum class LoadingState { Loading, AutoPaused, Loaded }

    override fun name() = AddonName.Conviva.instanceName

    /**
     * createSession runs before the analytics are set up, and the content request is reported
     * last. initVideoAnalytics receives a lambda, so every time the wrapper calls it, it reads
     * playbackMetrics from `metadata` as it is at that moment.
     */
    override fun sessionWillStart(assetMetadata: AssetMetadata?) {
        convivaAnalytics.createSession()
        convivaAnalytics.initVideoAnalytics { metadata.playbackMetrics }
        convivaAnalytics.initAdAnalytics()
        convivaAnalytics.setPlayerInfo(metadata.playerInfo)
        convivaAnalytics.reportMainPlaybackRequest(metadata.contentMetadata)
    }

    /**
     * Re-sends contentMetadata once playout has started. The same update is repeated after a
     * retry, on user metadata and on prefetch stage changes.
     */
    override fun sessionDidStart(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
    ) {
        convivaAnalytics.updateMetadata(metadata.contentMetadata)
    }

    /**
     * The copied error has isFatal set to false, which stops nativePlayerDidError from reporting
     * an ad error. The fatality of the playback error itself still comes from
     * metadata.playerErrorMetadata. The RetryStarted event carries only the error code.
     */
    override fun sessionWillRetry(error: CommonPlayerError) {
        val errorNotFatal = error.copy(isFatal = false)
        nativePlayerDidError(errorNotFatal)
        convivaAnalytics.reportPlaybackEvent(
            name = "RetryStarted",
            metadata = mapOf("error" to errorNotFatal.code),
        )
    }

    /**
     * Refreshes content metadata, then marks the retry as successful with an empty payload. The
     * mode and playout arguments are not read.
     */
    override fun sessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        mode: RetryMode,
    ) {
        convivaAnalytics.updateMetadata(metadata.contentMetadata)
        convivaAnalytics.reportPlaybackEvent(name = "RetrySucceeded", metadata = emptyMap())
    }

    /**
     * Accepts every session, whatever the arguments, by returning true.
     */
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions?,
        userMetadata: UserMetadata?,
        sessionMetadata: SessionMetadata,
    ) = true

    /**
     * The first play moves loadingState to Loaded. If that play follows an auto-pause outside an
     * ad break, it also clears the waiting flag the pause set. PLAYING is dispatched on every
     * call.
     */
    override fun nativePlayerWillPlay() {
        if (loadingState != LoadingState.Loaded) {
            if (loadingState == LoadingState.AutoPaused && !isInsideAdBreak) {
                isWaitingForUserInput = false
            }
            loadingState = LoadingState.Loaded
        }
        dispatchState(CommonPlayerState.PLAYING)
    }

    override fun nativePlayerWillPause() {
        // A pause before playback has ever started is treated as an automatic pause, not a user one
        if (loadingState == LoadingState.Loading) {
            // Inside an ad break, the early pause is reported as PLAYING followed by PAUSED.
            // Outside one, no state is sent and only the waiting flag is set.
            if (isInsideAdBreak) {
                dispatchState(CommonPlayerState.PLAYING)
                dispatchState(CommonPlayerState.PAUSED)
            } else {
                isWaitingForUserInput = true
            }
            // Only the first pause while Loading takes this branch. For example, Loading then
            // pause sends nothing outside a break, but a second pause before any play finds
            // AutoPaused and dispatches PAUSED.
            loadingState = LoadingState.AutoPaused
        } else {
            dispatchState(CommonPlayerState.PAUSED)
        }
    }

    override fun nativePlayerWillStop() {
        dispatchState(CommonPlayerState.STOPPED)
    }

    override fun nativePlayerIsBuffering() {
        dispatchState(CommonPlayerState.BUFFERING)
    }

    override fun nativePlayerWillSeek(positionInMs: Long) {
        isSeeking = true
        convivaAnalytics.reportSeekStarted(positionInMs)
    }

    override fun nativePlayerDidSeek(positionInMs: Long) {
        isSeeking = false
        convivaAnalytics.reportSeekEnded(positionInMs)
    }

    /**
     * The workaround is told before the track changes. dispatchState and
     * playbackCurrentTimeChanged also feed it every state and every position.
     */
    override fun nativePlayerWillSetAudioTrack() {
        audioTrackChangeInducedBufferingWorkaround.onNativePlayerWillSetAudioTrack()
    }

    /**
     * Refreshes trackMetadata through its change-checking setter before the track-change event is
     * reported.
     */
    override fun nativePlayerDidSetAudioTrack(audioTrack: CommonTrackMetadata) {
        trackMetadata = metadata.trackMetadata
        didSetTrack(audioTrack)
    }

    /**
     * A null text track means subtitles were turned off. This is reported as TextTrackChanged with
     * disabled=true instead of serialized track data.
     */
    override fun nativePlayerDidSetTextTrack(textTrack: CommonTrackMetadata?) {
        trackMetadata = metadata.trackMetadata
        when (textTrack) {
            null -> didDisableSubtitles()
            else -> didSetTrack(textTrack)
        }
    }

    /**
     * Picks the event from the track's subtype and sends the track's serialized form as the
     * payload. A null track reports nothing.
     */
    private fun didSetTrack(track: CommonTrackMetadata?) {
        track?.let {
            val event = when (it) {
                is CommonTextTrackMetadata -> CustomEvent.TextTrackChanged
                is CommonAudioTrackMetadata -> CustomEvent.AudioTrackChanged
            }
            convivaAnalytics.reportPlaybackEvent(
                name = event.convivaName,
                metadata = it.serialize(),
            )
        }
    }

    private fun didDisableSubtitles() {
        convivaAnalytics.reportPlaybackEvent(
            name = CustomEvent.TextTrackChanged.convivaName,
            metadata = mapOf("disabled" to "true"),
        )
    }

    /**
     * Nothing is reported when playerErrorMetadata is null. A fatal error inside an ad break is
     * reported as an ad error and then also goes through the playback-error path, which muted
     * metadata skips.
     */
    override fun nativePlayerDidError(error: CommonPlayerError) {
        val errorMetadata = metadata.playerErrorMetadata ?: return
        if (isInsideAdBreak && error.isFatal) reportAdError(errorMetadata)
        reportPlaybackErrorIfNotMuted(errorMetadata)
    }

    /**
     * The same message and stack payload goes to the ad event stream inside an ad break and to the
     * playback stream otherwise. The stack is "N/A" when the warning has no cause.
     */
    override fun nativePlayerDidWarning(warning: CommonPlayerWarning) {
        if (isInsideAdBreak) {
            convivaAnalytics.reportAdPlaybackEvent(
                name = CustomEvent.Warning.convivaName,
                metadata = mapOf(
                    "message" to warning.message,
                    "stack" to (warning.cause?.stackTraceToString() ?: "N/A"),
                ),
            )
        } else {
            convivaAnalytics.reportPlaybackEvent(
                name = CustomEvent.Warning.convivaName,
                metadata = mapOf(
                    "message" to warning.message,
                    "stack" to (warning.cause?.stackTraceToString() ?: "N/A"),
                ),
            )
        }
    }

    /**
     * The failover URL, CDN and error arguments are not read. Whatever playerErrorMetadata
     * currently holds is reported, subject to its mute flag.
     */
    override fun onCdnSwitched(
        failoverUrl: String,
        failoverCdn: String,
        error: CommonPlayerError,
    ) {
        val errorMetadata = metadata.playerErrorMetadata ?: return
        reportPlaybackErrorIfNotMuted(errorMetadata)
    }

    override fun onUserMetadataReceived(userMetadata: UserMetadata) {
        convivaAnalytics.updateMetadata(metadata.contentMetadata)
    }

    /**
     * As in onDroppedFrames, frameRateChanged and playbackCurrentTimeChanged, the callback's
     * argument is not forwarded; the reported value is read from `metadata`.
     */
    override fun bitrateChanged(bitrateBps: Int) {
        convivaAnalytics.reportBitrateChanged(metadata.currentBitrateKbps)
    }

    override fun onDroppedFrames(droppedFrames: Int) {
        convivaAnalytics.reportDroppedFrames(metadata.droppedFrames)
    }

    /**
     * Sends durationChangedMetadata from `metadata` rather than the raw duration.
     */
    override fun durationChanged(durationInMilliseconds: Long) {
        convivaAnalytics.updateMetadata(metadata.durationChangedMetadata)
    }

    override fun onLiveEdgeDeltaUpdated(liveEdgeDelta: Long) {
        convivaAnalytics.reportPlaybackEvent(
            name = CustomEvent.LiveOffset.convivaName,
            metadata = mapOf("LiveOffset" to liveEdgeDelta),
        )
    }

    /**
     * Left empty; ad-break reporting happens in onReportAdBreakStarted.
     */
    override fun onAdBreakStarted(adBreak: AdBreakData) = Unit

    /**
     * For a linear break with an empty ad list, the break and a single ad are started straight
     * away. A break with ads reports only the break; its ads follow from the per-ad callbacks. A
     * non-linear break without ads reports nothing, but isInsideAdBreak is still set.
     */
    override fun onReportAdBreakStarted(adBreak: AdBreakData) {
        resetAdTrackingState()
        isInsideAdBreak = true
        if (metadata.playbackType.isLinear && adBreak.ads.isEmpty()) {
            convivaAnalytics.adBreakStarted(adBreak)
            convivaAnalytics.adStarted(metadata.adMetadata)
        } else if (adBreak.ads.isNotEmpty()) {
            convivaAnalytics.adBreakStarted(adBreak)
        }
    }

    /**
     * Mirrors onReportAdBreakStarted: for a linear break without ads, the ad is ended before its
     * break. For a non-linear break without ads, nothing is reported.
     */
    override fun onAdBreakEnded(adBreak: AdBreakData) {
        resetAdTrackingState()
        isInsideAdBreak = false
        if (metadata.playbackType.isLinear && adBreak.ads.isEmpty()) {
            convivaAnalytics.adEnded()
            convivaAnalytics.adBreakEnded(adBreak)
        } else if (adBreak.ads.isNotEmpty()) {
            convivaAnalytics.adBreakEnded(adBreak)
        }
    }

    /**
     * Left empty; per-ad reporting starts in onReportAdStarted.
     */
    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) = Unit

    /**
     * The ad is reported only as loaded here. adStarted waits until onAdPositionUpdate sees the ad
     * position move.
     */
    override fun onReportAdStarted(adData: AdData, adBreak: AdBreakData) {
        resetAdTrackingState()
        isInsideAd = true
        convivaAnalytics.adLoaded(metadata.adMetadata)
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        convivaAnalytics.adEnded()
        resetAdTrackingState()
    }

    /**
     * An ad error is reported only when playerErrorMetadata is present, but the ad state is reset
     * in every case.
     */
    override fun onAdError(error: CommonPlayerError, adData: AdData?, adBreak: AdBreakData) {
        metadata.playerErrorMetadata?.let { reportAdError(it) }
        resetAdTrackingState()
    }

    /**
     * The first update in an ad only records its position. adStarted goes out on the first later
     * update with a different position, once per ad. For example, positions 0, 0, 500 send
     * adStarted at 500.
     */
    override fun onAdPositionUpdate(
        adPosition: Long,
        adBreakPosition: Long,
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        if (isInsideAd) {
            if (!isPlayingAd && currentAdPos != null && currentAdPos != adPosition) {
                isPlayingAd = true
                convivaAnalytics.adStarted(metadata.adMetadata)
            }
            currentAdPos = adPosition
        }
    }

    /**
     * Addon errors are always reported as non-fatal. Failover metadata is pushed only when
     * non-empty, and nothing at all is sent when addonErrorMetadata is null.
     */
    override fun onAddonError(error: AddonError) {
        val addonErrorMetadata = metadata.addonErrorMetadata
        if (addonErrorMetadata != null) {
            convivaAnalytics.reportPlaybackError(
                errorMessage = addonErrorMetadata.errorMsg,
                isFatal = false,
            )
            if (addonErrorMetadata.adsFailoverMetadata.isNotEmpty()) {
                convivaAnalytics.updateMetadata(metadata = addonErrorMetadata.adsFailoverMetadata)
            }
        }
    }

    /**
     * A resolved addon error sends no event; it only re-sends non-empty failover metadata.
     */
    override fun onAddonErrorResolved(error: AddonError) {
        val adsFailoverMetaData = metadata.addonErrorMetadata?.adsFailoverMetadata
        if (!adsFailoverMetaData.isNullOrEmpty()) {
            convivaAnalytics.updateMetadata(metadata = adsFailoverMetaData)
        }
    }

    /**
     * Reports the end without releasing; release happens in onSessionKilled, onSessionErrored and
     * onSessionEndAfterContentFinished.
     */
    override fun sessionWillEnd() {
        convivaAnalytics.reportMainPlaybackEnded()
    }

    override fun onSessionKilled() {
        convivaAnalytics.release()
    }

    override fun onSessionErrored() {
        convivaAnalytics.release()
    }

    override fun onSessionEndAfterContentFinished() {
        convivaAnalytics.release()
    }

    override fun frameRateChanged(frameRate: Float) {
        convivaAnalytics.reportMetric(
            name = "Conviva.playback_frame_rate",
            value = metadata.renderedFrameRateFps,
        )
    }

    /**
     * The position goes to the workaround before the play-head metric is read from `metadata`.
     */
    override fun playbackCurrentTimeChanged(currentTimeInMillis: Long) {
        currentPositionMs = currentTimeInMillis
        audioTrackChangeInducedBufferingWorkaround.setCurrentPositionMs(positionMs = currentTimeInMillis)

        convivaAnalytics.reportMetric(
            name = "Conviva.playback_head_time",
            value = metadata.playHeadTime,
        )
    }

    override fun userInputWaitStarted() {
        isWaitingForUserInput = true
    }

    override fun userInputWaitEnded() {
        isWaitingForUserInput = false
    }

    /**
     * Each startup time becomes an entry keyed by its group, with the duration formatted by
     * toHMSMS. If a group appears twice, `associate` keeps the last entry.
     */
    override fun onSessionVideoStartUpTimeGathered(
        times: List<VideoStartUpTime>,
    ) {
        convivaAnalytics.reportPlaybackEvent(
            name = CustomEvent.VideoStartUpTime.convivaName,
            metadata = times.associate { it.group to it.duration.toHMSMS() },
        )
    }

    override fun onStartupOptionsChanged(options: Map<String, Any?>) {
        convivaAnalytics.reportPlaybackEvent(
            name = CustomEvent.StartUpOptions.convivaName,
            metadata = options,
        )
    }

    /**
     * When reason is null the event is still sent, with an empty payload.
     */
    override fun onPositionDiscontinuity(reason: String?) {
        convivaAnalytics.reportPlaybackEvent(
            name = CustomEvent.Discontinuity.convivaName,
            metadata = buildMap { reason?.let { put("reason", it) } },
        )
    }

    /**
     * A null position is sent as the string "null", because toString is called on the nullable
     * value.
     */
    override fun onBookmarkSet(positionInMs: Long?) {
        convivaAnalytics.reportPlaybackEvent(
            name = CustomEvent.Bookmark.convivaName,
            metadata = mapOf("position" to positionInMs.toString()),
        )
    }

    /**
     * A missing ad break number is sent as -1.
     */
    override fun onAdCueProcessed(adCue: AdCue) {
        convivaAnalytics.reportPlaybackEvent(
            name = CustomEvent.AdCue.convivaName,
            metadata = mapOf(
                "position" to adCue.placementPosition,
                "type" to adCue.messageType.name,
                "cue" to adCue.cue,
                "id" to adCue.id,
                "duration" to adCue.duration,
                "number" to (adCue.adBreakNumber ?: -1),
                "valid" to adCue.isValid,
            ),
        )
    }

    /**
     * Reported only when shouldReportTimedMetadata is set, with the fixed scheme id "SLE-END" and
     * the marker position.
     */
    override fun onEndOfEventMarkerReceived(markerPositionInMillis: Long) {
        if (shouldReportTimedMetadata) {
            convivaAnalytics.reportPlaybackEvent(
                name = CustomEvent.TimedMetadata.convivaName,
                metadata = mapOf("schemeId" to "SLE-END", "position" to markerPositionInMillis),
            )
        }
    }

    /**
     * The "text" value only decides whether to report. It must be non-blank and must not contain
     * any entry of NON_REPORTABLE_TIMED_METADATA_SCHEME_IDS; otherwise the method returns. The
     * payload is a copy of the tags.
     */
    override fun onTimedMetaData(timedMetaData: CommonTimedMetaData) {
        if (shouldReportTimedMetadata) {
            val schemeId = timedMetaData.getString("text")
                ?.takeIf { it.isNotBlank() }
                ?.takeIf { schemeIdStr ->
                    NON_REPORTABLE_TIMED_METADATA_SCHEME_IDS.none { it in schemeIdStr }
                }
                ?: return
            convivaAnalytics.reportPlaybackEvent(
                name = CustomEvent.TimedMetadata.convivaName,
                metadata = buildMap { putAll(timedMetaData.tags) },
            )
        }
    }

    override fun userAgentDidChange(userAgent: String) {
        convivaAnalytics.reportPlaybackEvent(
            name = CustomEvent.UserAgentChanged.convivaName,
            metadata = mapOf("userAgent" to userAgent),
        )
    }

    /**
     * The prefetch stage argument is not read; content metadata is re-sent.
     */
    override fun updatePrefetchStage(prefetchStage: PrefetchStage) {
        convivaAnalytics.updateMetadata(metadata.contentMetadata)
    }

    /**
     * Started and ended send whatever externalDisplayEventMetadata currently holds, and send
     * nothing when it is null. The screen argument is not read.
     */
    override fun onExternalPlaybackStarted(screen: ExternalDisplayType) {
        metadata.externalDisplayEventMetadata?.let { (event, serializedMetadata) ->
            convivaAnalytics.reportPlaybackEvent(event.convivaName, serializedMetadata)
        }
    }

    override fun onExternalPlaybackEnded(screen: ExternalDisplayType) {
        metadata.externalDisplayEventMetadata?.let { (event, serializedMetadata) ->
            convivaAnalytics.reportPlaybackEvent(event.convivaName, serializedMetadata)
        }
    }

    override fun onExternalDisplayDetectedError(displayProperties: DisplayProperties) {
        convivaAnalytics.reportPlaybackEvent(
            name = "ExternalDisplayDetected",
            metadata = mapOf(
                "name" to displayProperties.name,
                "state" to displayProperties.state,
                "flags" to displayProperties.flags,
            ),
        )
    }

    /**
     * Each startup milestone subtype maps to its own event name, and the milestone's message is
     * the payload.
     */
    override fun onStartupMilestone(milestone: StartupMilestone) {
        val event = when (milestone) {
            is StartupMilestone.PlayoutRequest -> CustomEvent.PlayoutRequested
            is StartupMilestone.Ads -> CustomEvent.FetchedAds
            is StartupMilestone.Player -> CustomEvent.PlayerInitialized
            is StartupMilestone.DRM -> CustomEvent.DRM
        }
        convivaAnalytics.reportPlaybackEvent(
            name = event.convivaName,
            metadata = mapOf("message" to milestone.message),
        )
    }

    /**
     * The deviceHealth argument is not read. Nothing is sent when deviceHealthMetadata is null.
     */
    override fun onDeviceHealthUpdate(deviceHealth: DeviceHealth) {
        metadata.deviceHealthMetadata?.let { serializedData ->
            convivaAnalytics.reportPlaybackEvent(
                name = CustomEvent.DeviceHealth.convivaName,
                metadata = serializedData,
            )
        }
    }

    override fun reportPlayerNetworkAccessEvent(reportedMetrics: Map<String, Any?>) {
        convivaAnalytics.reportPlaybackEvent(
            name = CustomEvent.PlayerNetworkAccessEvent.convivaName,
            metadata = reportedMetrics,
        )
    }

    /**
     * Requested and applied caps share the same value-and-reason payload and differ only in event
     * name.
     */
    override fun onVideoQualityCapRequested(event: VideoQualityCapEvent) {
        convivaAnalytics.reportPlaybackEvent(
            name = CustomEvent.BitrateCapRequested.convivaName,
            metadata = buildMap {
                put("value", event.value)
                put("reason", event.reason)
            },
        )
    }

    override fun onVideoQualityCapApplied(event: VideoQualityCapEvent) {
        convivaAnalytics.reportPlaybackEvent(
            name = CustomEvent.BitrateCapApplied.convivaName,
            metadata = buildMap {
                put("value", event.value)
                put("reason", event.reason)
            },
        )
    }

    /**
     * The payload comes from `metadata`, not from the info argument.
     */
    override fun onAdaptiveTrackSelectionInfoChanged(info: CommonAdaptiveTrackSelectionInfo) {
        convivaAnalytics.reportPlaybackEvent(
            name = CustomEvent.AdaptiveTrackSelectionChanged.convivaName,
            metadata = metadata.adaptiveTrackSelectionMetadata,
        )
    }

    /**
     * Clears only the per-ad fields, never isInsideAdBreak. It runs at break start and end, at ad
     * start and end, and on ad errors.
     */
    private fun resetAdTrackingState() {
        isPlayingAd = false
        isInsideAd = false
        currentAdPos = null
    }

    /**
     * Sends the error message together with the current adMetadata.
     */
    private fun reportAdError(errorMetadata: ConvivaMetadata.PlayerErrorMetadata) {
        convivaAnalytics.reportAdError(errorMetadata.errorMsg, metadata.adMetadata)
    }

    /**
     * The workaround sees each state before it is mapped and reported.
     */
    private fun dispatchState(state: CommonPlayerState) {
        audioTrackChangeInducedBufferingWorkaround.onDispatchState(state)
        val convivaState = state.toConvivaPlayerState()
        convivaAnalytics.reportPlayerState(convivaState)
    }

    /**
     * Muted errors send nothing. Otherwise, the error metadata is updated first, then any
     * diagnostics event is sent, and the error itself is reported last, with its fatal flag.
     */
    private fun reportPlaybackErrorIfNotMuted(errorMetadata: ConvivaMetadata.PlayerErrorMetadata) {
        if (!errorMetadata.isMuted) {
            convivaAnalytics.updateMetadata(metadata = errorMetadata.errorMetadata)
            errorMetadata.diagnostics?.let {
                convivaAnalytics.reportPlaybackEvent(
                    name = CustomEvent.Diagnostics.convivaName,
                    metadata = mapOf(
                        "isTransient" to it.isTransient,
                        "isRecoverable" to it.isRecoverable,
                        "diagnosticInfo" to it.info,
                    ),
                )
            }
            convivaAnalytics.reportPlaybackError(
                errorMessage = errorMetadata.errorMsg,
                isFatal = errorMetadata.isFatal,
            )
        }
    }

    companion object {
        /**
         * A timed-metadata text is skipped when it contains any entry of this list as a substring.
         */
        private val NON_REPORTABLE_TIMED_METADATA_SCHEME_IDS = listOf("www.torvetia.com")
    }
}
