/*
 * Forwards ad and native-player callbacks to an OpenMeasurementWrapper, which it initialises for
 * every asset type except downloads and previews. The isPlayingAds flag is set when an ad starts
 * reporting and cleared when it ends, and it gates the volume, pause, resume and buffering reports
 * so that they only fire during ads. The last player volume is cached, so an ad start reports the
 * current level. Each ad identifier is kept in a registry so that its start is sent to the wrapper
 * at most once.
 */
package com.sky.core.player.sdk.addon.openMeasurement

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdListener
import com.sky.core.player.addon.common.ads.AdQuartileListener
import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.ScreenState
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata

import java.lang.ref.WeakReference

import org.kodein.di.DI
import org.kodein.di.instance

class OpenMeasurementAddon(
    private val configuration: OpenMeasurementConfiguration,
    private val openMeasurementWrapper: OpenMeasurementWrapper,
    di: DI
) : Addon, AdListener, AdQuartileListener {
    companion object Options
    override fun name() = AddonName.OpenMeasurement.instanceName
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions?,
        userMetadata: UserMetadata?,
        sessionMetadata: SessionMetadata
    ): Boolean = when (sessionItem.assetType) {
        // Downloads and previews return false without touching the wrapper. Every other type
        // returns the wrapper's own initialise result.
        CommonPlaybackType.Download, CommonPlaybackType.Preview -> false
        else -> openMeasurementWrapper.initialise(
            configuration,
            "omsdk_v1",
            "js"
        )
    }

    private var isPlayingAds: Boolean = false
    /**
     * Held weakly, so get() can return null; trackAdStart then receives null verification views.
     */
    private val addonManagerDelegate: WeakReference<AddonManagerDelegate> by di.instance()
    /**
     * Entries are only ever added here and never removed, so an identifier that was reported once
     * is skipped for the rest of this addon's life.
     */
    private var adImpressionRegistry: MutableList<String> = mutableListOf()
    /**
     * Defaults to full volume until the player reports a change. That covers an ad that starts
     * before any volume callback.
     */
    private var reportedVolume: Float = 1.0f
    private var isBuffering: Boolean = false
    override fun onReportAdStarted(adData: AdData, adBreak: AdBreakData) {
        // Set before the duplicate check, so a repeated start of the same ad still re-enables
        // pause and volume tracking.
        isPlayingAds = true
        adData.shouldPropagateEvent {
            openMeasurementWrapper.trackAdStart(
                duration = it.duration,
                volume = reportedVolume,
                skipOffset = it.skipOffset,
                streamUrl = it.streamUrl,
                position = it.positionWithinAdBreak?.type,
                verificationViews = addonManagerDelegate.get()?.provideAdvertisingViews(),
                verifications = it.adVerificationData
            )
            // Recorded only after trackAdStart, so a second start of the same identifier skips the
            // whole block.
            adImpressionRegistry.add(it.identifier)
        }
    }

    override fun onAdSkipped(adData: AdData, adBreak: AdBreakData) {
        openMeasurementWrapper.trackAdSkipped()
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        isPlayingAds = false
        openMeasurementWrapper.endSession()
    }

    override fun nativePlayerVolumeDidChange(volume: Float) {
        with(volume) {
            reportedVolume = this
            if (isPlayingAds) {
                openMeasurementWrapper.trackAdVolumeChange(this)
            }
        }
    }

    override fun nativePlayerWillPlay() {
        // Only the first matching branch runs. If play follows buffering during an ad, only the
        // end of buffering is reported, not a resume.
        when {
            isBuffering -> {
                isBuffering = false
                openMeasurementWrapper.trackAdDidEndBuffering()
            }

            isPlayingAds -> openMeasurementWrapper.trackAdResume()
        }
    }

    override fun nativePlayerIsBuffering() {
        // The isBuffering guard turns repeated buffering callbacks into a single start event, and
        // only during ads.
        if (isPlayingAds && !isBuffering) {
            isBuffering = true
            openMeasurementWrapper.trackAdDidStartBuffering()
        }
    }

    override fun nativePlayerWillPause() {
        if (isPlayingAds) openMeasurementWrapper.trackAdPause()
    }

    override fun onSessionKilled() = with(openMeasurementWrapper) {
        // An ad still playing when the session is killed is reported as skipped before the session
        // is closed.
        if (isPlayingAds) trackAdSkipped()
        endSession()
    }

    override fun onSessionErrored() {
        openMeasurementWrapper.endSession()
    }

    override fun onSessionEndAfterContentFinished() {
        openMeasurementWrapper.endSession()
    }

    override fun onReportQuartileReached(quartile: Quartile, adData: AdData, adBreak: AdBreakData) {
        openMeasurementWrapper.trackAdQuartile(quartile)
    }

    // Runs the block only for ads whose impression has not been reported yet.
    private fun AdData.shouldPropagateEvent(block: (AdData) -> Unit) {
        if (!adImpressionRegistry.contains(identifier)) {
            block(this)
        }
    }

    override fun onScreenStateChanged(screenState: ScreenState) {
        openMeasurementWrapper.trackPlayerEventChange(screenState)
    }

    /**
     * Left empty because ad starts and quartiles are handled by onReportAdStarted and
     * onReportQuartileReached.
     */
    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) = Unit
    override fun onQuartileReached(quartile: Quartile, adData: AdData, adBreak: AdBreakData) = Unit
}
