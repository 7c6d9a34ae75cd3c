/*
 * Turns player session, playback and ad events into calls on a NielsenWrapper. isTrackingStopped
 * makes resumeTracking and stopTracking act only on a real change of state, so loadMetadata and
 * stop are not sent twice in a row. isInsideAdBreak chooses between ad and content metadata, and
 * decides which time callback drives playhead reports. isRetrying blocks playhead reports while a
 * retry is pending. The wrapper is chosen lazily from assetType, so initialiseAddon must run
 * before any event that touches it.
 */
package com.sky.core.player.sdk.addon.nielsen

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.NielsenTrackingType
import com.sky.core.player.addon.common.playout.CommonTimedMetaData
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.RemoteConfigData
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter
import com.sky.core.player.sdk.addon.metadata.AddonWithMetadata
import com.sky.core.player.sdk.addon.nielsen.metadata.NielsenMetadata
import kotlin.math.abs
import kotlin.properties.Delegates

class NielsenAddon(
    private val wrapperProvider: (Map<String, String>) -> NielsenWrapper,
    configuration: NielsenConfiguration,
    metadataAdapter: AddonMetadataAdapter<NielsenMetadata>,
    logger: NativeLogger,
) : AddonWithMetadata<NielsenMetadata, AddonMetadataAdapter<NielsenMetadata>>(metadataAdapter) {

    /**
     * Holds the last Nielsen playhead seen by processNielsenPlayheadUpdate. It is null until the
     * first update.
     */
    private var lastKnownPlayhead: Long? = null
    private var isInsideAdBreak = false
    /**
     * Starts true, so the first resumeTracking sends loadMetadata.
     */
    private var isTrackingStopped = true
    private var isRetrying = false

    companion object {

        /**
         * Returns true only when the "text" entry exists and contains the marker string. A missing
         * entry gives false.
         */
        private fun hasNielsenData(timedMetaData: CommonTimedMetaData): Boolean {
            val keyValue = "text"
            val keyNielsen = "www.torvetia.com"

            val value = timedMetaData.getString(keyValue)

            return value?.contains(keyNielsen) == true
        }
    }

    /**
     * Reading this before initialiseAddon sets it throws IllegalStateException, and that includes
     * the first access to wrapper.
     */
    private var assetType: CommonPlaybackType by Delegates.notNull()

    /**
     * The choice is made once, on first use, from assetType and the metadata current at that
     * moment. A disabled playback type or NielsenTrackingType.None gives a NoOpNielsenWrapper. DCR
     * and DTVR give a logging wrapper around wrapperProvider.
     */
    private val wrapper: NielsenWrapper by lazy {
        if (!configuration.isNielsenTrackingEnableForPlaybackType(assetType)) {
            logger.info("Nielsen tracking is disabled for playback type: $assetType")
            NoOpNielsenWrapper()
        } else {
            when (metadata.nielsenTrackingType) {
                NielsenTrackingType.DCR, NielsenTrackingType.DTVR ->
                    LoggingNielsenWrapper(logger) {
                        metadata.appConfigDictionary.forEach { (key, value) ->
                            logger.info("SDK init param: $key = $value")
                        }

                        wrapperProvider(metadata.appConfigDictionary)
                    }
                NielsenTrackingType.None -> {
                    logger.info("Nielsen tracking is disabled")
                    NoOpNielsenWrapper()
                }
            }
        }
    }

    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions?,
        userMetadata: UserMetadata?,
        prefetchStage: PrefetchStage,
        remoteConfigData: RemoteConfigData
    ): Boolean {
        // Must be assigned before anything reads wrapper.
        assetType = sessionItem.assetType

        return when (sessionItem.assetType) {
            CommonPlaybackType.Download,
            CommonPlaybackType.Preview -> false
            else -> true
        }
    }

    override fun name() = "nielsen"

    /**
     * For DCR, pausing reports the current playhead before stop is sent.
     */
    override fun nativePlayerWillPause() = stopTracking()

    override fun nativePlayerWillPlay() {
        resumeTracking()
    }

    /**
     * Breaks with no ads are ignored both at start and at end, so the tracking flags stay as they
     * were.
     */
    override fun onAdBreakEnded(adBreak: AdBreakData) {
        if (adBreak.ads.isNotEmpty()) {
            isInsideAdBreak = false
            resumeTracking()
        }
    }

    override fun onAdBreakStarted(adBreak: AdBreakData) {
        if (adBreak.ads.isNotEmpty()) {
            // For a pre-roll break, tracking is only marked stopped: no playhead and no stop are
            // sent.
            stopTracking(adBreak.positionWithinStream?.type == AdPositionType.PreRoll)
            isInsideAdBreak = true
        }
    }

    /**
     * Each ad ends by stopping tracking. The next onAdStarted resumes with adInfo because
     * isInsideAdBreak is still true.
     */
    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) = stopTracking()

    override fun onAdError(error: CommonPlayerError, adData: AdData?, adBreak: AdBreakData) =
        stopTracking()

    /**
     * Ad position drives playhead reports only inside a break, and the content time callbacks
     * drive them only outside one, so only one source is active at a time.
     */
    override fun onAdPositionUpdate(adPosition: Long, adBreakPosition: Long, adData: AdData, adBreak: AdBreakData) {
        if (isInsideAdBreak) {
            processNielsenPlayheadUpdate()
        }
    }

    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) = resumeTracking()

    /**
     * For DCR, the final playhead is reported before end.
     */
    override fun onSessionEndAfterContentFinished() {
        setPlayheadPositionIfNeeded()
        wrapper.end()
    }

    override fun onSessionErrored() = stopTracking()

    override fun onSessionKilled() = stopTracking()

    override fun onTimedMetaData(timedMetaData: CommonTimedMetaData) {
        // ID3 tags are forwarded only for DTVR, and only when the text contains the marker string.
        if (metadata.nielsenTrackingType == NielsenTrackingType.DTVR && hasNielsenData(timedMetaData)) {
            timedMetaData.getString("text")?.let {
                wrapper.sendID3(it)
            }
        }
    }

    override fun playbackCurrentTimeChanged(currentTimeInMillis: Long) {
        if (!isInsideAdBreak) {
            processNielsenPlayheadUpdate()
        }
    }

    override fun playbackCurrentTimeChangedWithoutSSAI(currentTimeInMillis: Long) {
        if (!isInsideAdBreak) {
            processNielsenPlayheadUpdate()
        }
    }

    /**
     * If sessionWillRetry stopped tracking, resuming here sends loadMetadata again.
     */
    override fun sessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        mode: RetryMode) {
        isRetrying = false
        resumeTracking()
    }

    /**
     * play with the stream info goes before the loadMetadata that resumeTracking sends.
     */
    override fun sessionDidStart(playoutResponseData: CommonPlayoutResponseData, assetMetadata: AssetMetadata?) {
        wrapper.play(metadata.streamInfoForPlay)
        resumeTracking()
    }

    /**
     * Tracking is not resumed here, so it stays stopped.
     */
    override fun sessionFailedToRetry(error: CommonPlayerError) {
        isRetrying = false
    }

    /**
     * Playhead reports are ignored until sessionDidRetry or sessionFailedToRetry clears the flag.
     */
    override fun sessionWillRetry(error: CommonPlayerError) {
        stopTracking()
        isRetrying = true
    }

    /**
     * The old stream is stopped with its playhead reported, then play is sent with the new stream
     * info, then metadata is loaded again. If tracking was already stopped, play and loadMetadata
     * are still sent.
     */
    override fun updateAssetMetadata(assetMetadata: AssetMetadata?) {
        stopTracking()
        wrapper.play(metadata.streamInfoForPlay)
        resumeTracking()
    }

    /**
     * For example, last 10 and new 10 sends nothing, while new 11 gives a difference of 1 and
     * reports the playhead.
     */
    private fun processNielsenPlayheadUpdate() {
        if (!isRetrying && !isTrackingStopped) {
            val nielsenPlayheadPosition = metadata.nielsenPlayheadPosition
            val lastKnownPlayhead = lastKnownPlayhead

            if (
                nielsenPlayheadPosition != null &&
                (lastKnownPlayhead == null ||
                    abs(nielsenPlayheadPosition - lastKnownPlayhead) >= 1)
            ) {
                setPlayheadPositionIfNeeded()
            }

            // This is stored even when null, so the next non-null position is always reported.
            this.lastKnownPlayhead = metadata.nielsenPlayheadPosition
        }
    }

    /**
     * Acts only on a change from stopped to running. Repeated calls do nothing.
     */
    private fun resumeTracking() {
        if (isTrackingStopped) {
            isTrackingStopped = false
            wrapper.loadMetadata(
                if (isInsideAdBreak) metadata.adInfo else metadata.contentInfo)
        }
    }

    /*
    * setPlayheadPosition is only called for DCR tracking, never for DTVR.
    */
    private fun setPlayheadPositionIfNeeded() {
        if (metadata.nielsenTrackingType == NielsenTrackingType.DCR && metadata.nielsenPlayheadPosition != null) {
            wrapper.setPlayheadPosition(metadata.nielsenPlayheadPosition!!)
        }
    }

    /**
     * When isBeforePreroll is true, the playhead and stop are skipped, but the state is still
     * marked stopped. The next resume therefore sends loadMetadata.
     */
    private fun stopTracking(isBeforePreroll: Boolean = false) {
        if (!isTrackingStopped) {
            if (!isBeforePreroll) {
                setPlayheadPositionIfNeeded()
                wrapper.stop()
            }

            isTrackingStopped = true
        }
    }
}
