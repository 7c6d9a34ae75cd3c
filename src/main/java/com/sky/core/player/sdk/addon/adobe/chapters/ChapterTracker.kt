/*
 * Declares the player and session callbacks a chapter tracker receives: session start, retry and
 * end, playhead time outside SSAI, ad break data, ad break start and end, seeks, play, pause,
 * buffering and SSAI release. Callbacks with empty default bodies are optional for implementers,
 * the others must be provided.
 */
package com.sky.core.player.sdk.addon.adobe.chapters

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.CommonSessionOptions

internal interface ChapterTracker {

  fun onSessionDidStart(
    playoutResponseData: CommonPlayoutResponseData,
    assetMetadata: AssetMetadata?,
    sessionOptions: CommonSessionOptions?,
  ) { }

  fun onSessionDidRetry(
    playoutResponseData: CommonPlayoutResponseData,
    assetMetadata: AssetMetadata?,
    sessionOptions: CommonSessionOptions?,
    mode: RetryMode,
  )

  fun onSessionEndAfterContentFinished()

  fun onPlaybackCurrentTimeChangedWithoutSSAI(
    currentTimeInMillis: Long,
  )

  fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) { }

  fun onAdBreakStarted(adBreak: AdBreakData)

  fun onAdBreakEnded(adBreak: AdBreakData)

  fun onNativePlayerWillSeek(positionInMs: Long)

  fun onNativePlayerDidSeek(positionInMs: Long)

  fun onNativePlayerWillPlay() { }

  fun onNativePlayerWillPause() { }

  fun onNativePlayerIsBuffering() { }

  fun onSSAISessionReleased()

  /**
   * Returns null by default, meaning the tracker supplies no handler for an asset metadata update.
   */
  fun onUpdateAssetMetadata(
    assetMetadata: AssetMetadata?,
  ): UpdateAssetMetadataChapterHandler? {
    return null
  }

  interface UpdateAssetMetadataChapterHandler {
    fun afterAdobeSessionStart()
    fun beforeAdobeSessionEnd()
  }
}
