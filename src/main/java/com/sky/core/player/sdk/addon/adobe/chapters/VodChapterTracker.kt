/*
 * Specialises the base tracker for video on demand, where chapters start at 0 and at each mid-roll
 * ad break that carries ads. Chapter times come from ad breaks passed at construction, or, when
 * none were passed, from ad break data received later. At session start and on a VSF retry,
 * tracking is armed at the start position, and a leading pre-roll with ads makes the tracker
 * ignore playhead updates until an ad break ends.
 */
package com.sky.core.player.sdk.addon.adobe.chapters

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.sdk.addon.adobe.AdobeMediaHeartbeatWrapper

internal class VodChapterTracker(
  adBreaksReceivedDuringSessionStart: List<AdBreakData>?,
  private val chapterList: ChapterList,
  adobeWrapper: AdobeMediaHeartbeatWrapper,
  chapterDataFactory: BaseChapterTracker.ChapterDataFactory,
) : BaseChapterTracker(
  chapterList = chapterList,
  adobeWrapper = adobeWrapper,
  chapterDataFactory = chapterDataFactory,
) {

  /**
   * Non-null means chapters were built at construction, so later ad break data does not rebuild
   * them; cleared on SSAI release so the next ad break data can.
   */
  private var adBreaksReceivedDuringSessionStart: List<AdBreakData>?

  init {
    this.adBreaksReceivedDuringSessionStart = adBreaksReceivedDuringSessionStart

    // Inserts Adobe Chapter data for all mid roll ads + 00:00:00 start time
    adBreaksReceivedDuringSessionStart?.let { adBreaks ->
      chapterList.reset(
        getChapterStartTimesFromAdBreaks(adBreaks),
      )
    }
  }

  override fun onSSAISessionReleased() {
    super.onSSAISessionReleased()
    adBreaksReceivedDuringSessionStart = null
  }

  override fun onSessionDidStart(
    playoutResponseData: CommonPlayoutResponseData,
    assetMetadata: AssetMetadata?,
    sessionOptions: CommonSessionOptions?,
  ) {
    onTrackInitialChapter(
      playoutResponseData = playoutResponseData,
      sessionOptions = sessionOptions,
    )
  }

  override fun onSessionDidRetry(
    playoutResponseData: CommonPlayoutResponseData,
    assetMetadata: AssetMetadata?,
    sessionOptions: CommonSessionOptions?,
    mode: RetryMode,
  ) {
    super.onSessionDidRetry(
      playoutResponseData = playoutResponseData,
      assetMetadata = assetMetadata,
      sessionOptions = sessionOptions,
      mode = mode,
    )

    // Only a VSF retry re-arms initial chapter tracking; other modes keep the chapter restored by
    // the base class.
    when (mode) {
      RetryMode.VSF -> {
        onTrackInitialChapter(
          playoutResponseData = playoutResponseData,
          sessionOptions = sessionOptions,
        )
      }
      else -> {}
    }
  }

  private fun onTrackInitialChapter(
    playoutResponseData: CommonPlayoutResponseData,
    sessionOptions: CommonSessionOptions?,
  ) {
    val initialPlaybackPosition: Long =
      sessionOptions?.startPositionInMilliseconds ?: playoutResponseData.bookmark?.positionMS ?: 0L

    trackChapterWhenPlayheadSafelyCrossesPos(
      pos = initialPlaybackPosition,
    )

    postponeTrackingUntilPreRollHasFinished(adBreaksReceivedDuringSessionStart)
  }

  override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {
    super.onAdBreakDataReceived(adBreaks)

    if (adBreaksReceivedDuringSessionStart == null) {
      chapterList.reset(
        getChapterStartTimesFromAdBreaks(adBreaks)
      )

      postponeTrackingUntilPreRollHasFinished(adBreaks)
    }
  }

  override fun onAdBreakEnded(adBreak: AdBreakData) {
    super.onAdBreakEnded(adBreak)
    // Lifts the pre-roll hold; the base call has already armed tracking at the break's start time.
    ignorePlayheadUpdates = false
  }

  /**
   * Chapter start times: 0 followed by the start time of every mid-roll ad break that contains ads.
   */
  private fun getChapterStartTimesFromAdBreaks(adBreaks: List<AdBreakData>): List<StartPosInMs> {
    // Breaks with no ads are dropped, so mid-rolls at 600000 and 1200000 with ads plus an empty
    // one at 900000 give chapters at 0, 600000 and 1200000.
    val adBreaksWithAds = adBreaks
      .filter { it.ads.isNotEmpty() }

    val midRollStartTimeList = adBreaksWithAds.filter {
      it.positionWithinStream?.type == AdPositionType.MidRoll
    }.map {
      it.startTime
    }

    return (listOf(element = 0L) + midRollStartTimeList)
  }

  private fun postponeTrackingUntilPreRollHasFinished(adBreaks: List<AdBreakData>?) {
    adBreaks?.let {
      if (it.isNotEmpty()) {
        // Only the first ad break is checked, and it must be a pre-roll that has ads.
        val positionWithinStream = it.first().positionWithinStream

        if (positionWithinStream?.type == AdPositionType.PreRoll && it.first().ads.isNotEmpty()) {
          ignorePlayheadUpdates = true
        }
      }
    }
  }
}
