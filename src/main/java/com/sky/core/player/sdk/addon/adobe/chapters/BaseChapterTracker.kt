/*
 * Follows the content playhead through a ChapterList and reports chapter start, end and skip
 * events to the Adobe wrapper. Playhead updates, ad break start and end, and seek callbacks all
 * lead to one private trackChapterAt, which reports only when the chapter at a position differs
 * from currentChapter. Positions near a chapter start are moved 100 ms past it and kept as a
 * one-shot trigger that a later playhead update fires. Playhead updates are ignored during ad
 * breaks and seeks, and while a subclass sets ignorePlayheadUpdates.
 */
package com.sky.core.player.sdk.addon.adobe.chapters

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.sdk.addon.adobe.AdobeMediaHeartbeatAnalyticsProvider.ChapterData
import com.sky.core.player.sdk.addon.adobe.AdobeMediaHeartbeatWrapper
import kotlin.math.abs
import kotlin.time.Duration

internal typealias StartPosInMs = Long

internal abstract class BaseChapterTracker(
  private val chapterList: ChapterList,
  private val chapterDataFactory: ChapterDataFactory,
  private val adobeWrapper: AdobeMediaHeartbeatWrapper,
) : ChapterTracker {

  private var currentChapter: ChapterData? = null
  /**
   * Holds the chapter that was current when the SSAI session was released, so onSessionDidRetry
   * can restore it without a new start report.
   */
  private var chapterPriorToRetry: ChapterData? = null
  /**
   * Last playhead position seen, stored even when the update is otherwise ignored; seek handling
   * measures distances from it.
   */
  private var currentContentTimeInMillis = 0L

  private var inAdBreak = false
  private var seeking = false

  protected var ignorePlayheadUpdates = false

  protected val isInAdBreak: Boolean
    get() = inAdBreak

  protected val isSeeking: Boolean
    get() = seeking

  /**
   * One-shot trigger: the next accepted playhead update at or past this position tracks the
   * chapter there and clears it, and while it is set the normal per-update tracking is bypassed.
   */
  private var playheadPosWhichTriggersOneTimeChapterTracking: StartPosInMs? = null
  /**
   * Whether the next chapter change reports the old chapter as skipped rather than ended.
   */
  private var shouldReportSkipOnNextTracking = false

  override fun onSessionEndAfterContentFinished() {
    trackCurrentChapterFinish()
  }

  override fun onSSAISessionReleased() {
    // Drops all chapters and forgets the current one without reporting its end.
    chapterList.reset(chapterTimesInMs = emptyList())
    chapterPriorToRetry = currentChapter
    currentChapter = null
  }

  override fun onSessionDidRetry(
    playoutResponseData: CommonPlayoutResponseData,
    assetMetadata: AssetMetadata?,
    sessionOptions: CommonSessionOptions?,
    mode: RetryMode,
  ) {
    currentChapter = chapterPriorToRetry
  }

  override fun onPlaybackCurrentTimeChangedWithoutSSAI(
    currentTimeInMillis: Long,
  ) {
    currentContentTimeInMillis = currentTimeInMillis

    if (inAdBreak || seeking || ignorePlayheadUpdates) {
      return
    }

    playheadPosWhichTriggersOneTimeChapterTracking?.let { chapterPos ->
      if (currentTimeInMillis >= chapterPos) {
        trackChapterAt(currentTimeInMillis)
        playheadPosWhichTriggersOneTimeChapterTracking = null
      }
    } ?: run {
      // With no trigger pending, a time inside a chapter start's ±100 ms window is deferred to the
      // window's end; for a start at 60000, time 59950 sets a trigger at 60100, while time 61000
      // is tracked at once.
      val safePosAfterChapterBoundary = coerceToSafePosAfterChapterBoundary(
        posInMs = currentTimeInMillis,
      )

      if (currentTimeInMillis != safePosAfterChapterBoundary) {
        playheadPosWhichTriggersOneTimeChapterTracking = safePosAfterChapterBoundary
      } else {
        trackChapterAt(currentTimeInMillis)
      }
    }
  }

  override fun onAdBreakStarted(adBreak: AdBreakData) {
    // Closes the current chapter before the ads, as a skip if a seek flagged one.
    trackCurrentChapterFinish()
    inAdBreak = true
  }

  override fun onAdBreakEnded(adBreak: AdBreakData) {
    inAdBreak = false
    // Content resumes at the break's start time, so tracking waits until the playhead is safely
    // past it.
    trackChapterWhenPlayheadSafelyCrossesPos(adBreak.startTime)
  }

  override fun onNativePlayerWillSeek(
    positionInMs: Long,
  ) {
    seeking = true

    val acceptableSeekDistanceInMs = 2000

    val isSmallSeek: Boolean =
      abs(positionInMs - currentContentTimeInMillis) < acceptableSeekDistanceInMs

    // Lazy, so the chapter lookup runs only for a small seek; true when the nearest chapter start
    // lies between the current time and the target, both inclusive.
    val isForwardSeekOverChapterBoundary by lazy {

      chapterList
        .findNearestChapterStart(currentContentTimeInMillis)
        ?.let { nearestChapterBoundary ->
          (currentContentTimeInMillis <= nearestChapterBoundary) &&
            (nearestChapterBoundary <= positionInMs)
        } ?: false
    }

    // Ended, not skipped, is reported only for a seek under 2000 ms that crosses a chapter start
    // forward; moving from 59000 to 60500 with a nearest start at 60000 gives false here.
    shouldReportSkipOnNextTracking = !isSmallSeek || !isForwardSeekOverChapterBoundary

    trackChapterWhenPlayheadSafelyCrossesPos(
      pos = positionInMs,
    )
  }

  override fun onNativePlayerDidSeek(positionInMs: Long) {
    seeking = false

    // Acts only when no trigger is pending, and then tracks the landing position without a skip
    // report.
    if (playheadPosWhichTriggersOneTimeChapterTracking == null) {
      shouldReportSkipOnNextTracking = false
      trackChapterWhenPlayheadSafelyCrossesPos(
        pos = positionInMs,
      )
    }
  }

  protected fun trackChapterWhenPlayheadSafelyCrossesPos(pos: StartPosInMs) {
    playheadPosWhichTriggersOneTimeChapterTracking = coerceToSafePosAfterChapterBoundary(pos)
  }

  protected fun trackCurrentChapterFinish() {
    // A null position resolves to no chapter, so the current chapter is reported finished and none
    // stays tracked.
    trackChapterAt(
      pos = null,
      isSkip = shouldReportSkipOnNextTracking,
    )
    // Reset even when the chapter did not change, so a skip flag never outlives one tracking call.
    shouldReportSkipOnNextTracking = false
  }

  protected fun trackChapterAt(pos: StartPosInMs) {
    trackChapterAt(
      pos = pos,
      isSkip = shouldReportSkipOnNextTracking,
    )
    shouldReportSkipOnNextTracking = false
  }

  protected fun isTrackingAnyChapter(): Boolean {
    return currentChapter != null
  }

  private fun trackChapterAt(
    pos: StartPosInMs?,
    isSkip: Boolean,
  ) {
    val chapterToTrack = pos?.let { startPos ->
      chapterList.findChapterAtPos(startPos)?.toChapterData()
    }

    // Equal chapters produce no report, so repeated updates within one chapter stay silent; a
    // position that matches no chapter yields null here.
    if (chapterToTrack == currentChapter) return

    currentChapter?.let { old ->
      if (isSkip) {
        adobeWrapper.trackChapterSkipped(chapterTracked = old)
      } else {
        adobeWrapper.trackChapterEnded(chapterTracked = old)
      }
    }

    chapterToTrack?.let { newChapter ->
      adobeWrapper.trackChapterStart(chapterToTrack = newChapter)
    }

    currentChapter = chapterToTrack
  }

  // A position within 100 ms of the nearest chapter start is moved to the end of that window.
  private fun coerceToSafePosAfterChapterBoundary(posInMs: Long): StartPosInMs {
    val nearestChapterBoundary: StartPosInMs? = chapterList.findNearestChapterStart(posInMs)

    // Offsets from -100 to 100; with a chapter start at 60000 the window becomes 59900..60100.
    val adobeChapterEndBuffer = (-100..100).map { it.toLong() }

    val chapterEndBufferRange: LongRange = nearestChapterBoundary
      ?.let { chapterTimeInMs: Long ->

        adobeChapterEndBuffer.map { chapterTimeInMs + it }
          .let { list ->
            LongRange(
              start = list.first(),
              endInclusive = list.last(),
            )
          }
      }
      ?: LongRange.EMPTY

    val playheadCrossesChapterEndBufferRange =
      ((posInMs <= chapterEndBufferRange.last) && (chapterEndBufferRange.first <= posInMs))

    return if (playheadCrossesChapterEndBufferRange) {
      chapterEndBufferRange.last
    } else {
      posInMs
    }
  }

  private fun ChapterList.ChapterPosData.toChapterData(): ChapterData {
    return chapterDataFactory.createChapter(
      chapterNumber = chapterNumber,
      chapterStartTimeMs = chapterStartTime,
      chapterLength = chapterLength,
    )
  }

  /**
   * Builds the ChapterData sent to Adobe from a chapter's number, start time and optional length.
   */
  fun interface ChapterDataFactory {
    fun createChapter(
      chapterNumber: Int,
      chapterStartTimeMs: Duration,
      chapterLength: Duration?,
    ): ChapterData
  }

  companion object
}
