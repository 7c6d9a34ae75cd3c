/*
 * Forwards player and ad events to the Conviva SDK, normally on a dedicated handler thread that
 * createSession starts. Every call goes through post, which queues the block on that thread in
 * FIFO order, or runs it inline on the caller's thread when no handler exists yet. Playback events
 * and user-wait events are held in eventCalls until reportMainPlaybackRequest runs, then flushed
 * behind the playback-requested report. The adInProgress flag, set and cleared by the ad
 * callbacks, decides whether reportMetric also feeds the ad analytics. The expected order is
 * createSession, initVideoAnalytics, initAdAnalytics, the playback request, the reports, then
 * release.
 */
package com.sky.core.player.sdk.addon.conviva

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.conviva.sdk.ConvivaAdAnalytics
import com.conviva.sdk.ConvivaAnalytics
import com.conviva.sdk.ConvivaExperienceAnalytics
import com.conviva.sdk.ConvivaSdkConstants
import com.conviva.sdk.ConvivaVideoAnalytics
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.DeviceContextImpl
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdPlayerType
import com.sky.core.player.addon.common.ads.AdType
import com.sky.core.player.addon.common.config.ConvivaConfiguration
import com.sky.core.player.sdk.addon.conviva.data.NativeConvivaKeys.Companion.GATEWAY_URL
import com.sky.core.player.sdk.addon.conviva.data.NativeConvivaKeys.Companion.LOG_LEVEL
import com.sky.core.player.sdk.addon.conviva.data.NativeConvivaKeys.Companion.PLAYBACK_METRIC_BITRATE
import com.sky.core.player.sdk.addon.conviva.data.NativeConvivaKeys.Companion.PLAYBACK_METRIC_DROPPED_FRAMES_COUNT
import com.sky.core.player.sdk.addon.conviva.data.NativeConvivaKeys.Companion.PLAYBACK_METRIC_PLAYER_STATE
import com.sky.core.player.sdk.addon.conviva.data.NativeConvivaKeys.Companion.PLAYBACK_METRIC_SEEK_ENDED
import com.sky.core.player.sdk.addon.conviva.data.NativeConvivaKeys.Companion.PLAYBACK_METRIC_SEEK_STARTED
import com.sky.core.player.sdk.addon.conviva.data.NativeConvivaKeys.Companion.PLAYER_STATE_PLAYING
import com.sky.core.player.sdk.addon.conviva.data.NativeConvivaKeys.Companion.USER_WAIT_ENDED
import com.sky.core.player.sdk.addon.conviva.data.NativeConvivaKeys.Companion.USER_WAIT_STARTED
import java.util.concurrent.ConcurrentLinkedQueue
import org.kodein.di.DI
import org.kodein.di.instance

class ConvivaAnalyticsWrapperImp(
    private val configuration: ConvivaConfiguration,
    private val isDebug: Boolean,
    di: DI
) : ConvivaAnalyticsWrapper {
    /**
     * Resolved lazily from DI. The context getter casts to DeviceContextImpl, so any other
     * DeviceContext implementation throws ClassCastException on first use.
     */
    private val deviceContext: DeviceContext by di.instance()
    private val context: Context
        get() = (deviceContext as DeviceContextImpl).context

    internal var videoAnalytics: ConvivaVideoAnalytics? = null
    internal var adAnalytics: ConvivaAdAnalytics? = null
    /**
     * Set by adLoaded and adStarted and cleared by adEnded, adBreakEnded, reportAdError and
     * AdSkippedAction. All of these except AdSkippedAction change it inside posted blocks.
     */
    internal var adInProgress = false
    /**
     * Stays -1 until the first reportBitrateChanged. An ad that starts before any bitrate change
     * therefore reports a bitrate of -1.
     */
    private var lastReportedBitrate: Int = -1
    private var handlerThread: HandlerThread? = null

    /**
     * Holds events deferred before the playback request. The queue is also the lock object that
     * guards playbackRequested.
     */
    private val eventCalls = ConcurrentLinkedQueue<(() -> Unit)?>()
    private var playbackRequested = false

    private var handler: Handler? = null

    /**
     * Once createSession has run, the block runs asynchronously and in submission order on the
     * Conviva thread. Before that, it runs synchronously on the caller's thread.
     */
    private fun post(block: () -> Unit) {
        if (handler != null)
            handler?.post { block() }
        else
            block()
    }

    /**
     * The flag check and the enqueue share the lock that postPlaybackRequested uses to flip the
     * flag and flush. A concurrent event is therefore either already queued when the flush happens
     * or sees the flag set, and it is never stranded.
     */
    private fun postEvent(block: () -> Unit) {
        synchronized(eventCalls) {
            if (playbackRequested) {
                post(block)
            } else {
                eventCalls.add(block)
            }
        }
    }

    /**
     * The caller must hold the eventCalls lock. For example, if userWaitStarted then
     * reportPlaybackEvent arrive before the request, the handler runs the request, a 10 ms sleep,
     * the wait event, then the playback event.
     */
    private fun postEventQueue() {
        val iterator = eventCalls.iterator()
        while (iterator.hasNext()) {
            iterator.next()?.let {
                if (handler != null)
                    handler?.post { it() }
                else
                    it()
            }
            // Null entries are removed too, so the queue is empty after the flush.
            iterator.remove()
        }
    }

    /**
     * The playback-requested block is posted first, so Conviva always sees the request before any
     * deferred event. Without a handler the sleep is skipped and everything runs inline.
     */
    private fun postPlaybackRequested(block: () -> Unit) {
        post(block)
        // Short pause on the handler thread before the queued events are posted
        handler?.post {
            Thread.sleep(10)
        }

        synchronized(eventCalls) {
            playbackRequested = true

            postEventQueue()
        }
    }

    override fun adBreakEnded(adBreakData: AdBreakData) {
        post {
            videoAnalytics?.reportAdBreakEnded()
            adInProgress = false
        }
    }

    /**
     * Maps the break's player type and its event source type through the companion converters.
     */
    override fun adBreakStarted(adBreakData: AdBreakData) {
        post {
            videoAnalytics?.reportAdBreakStarted(adBreakData.playerType.toConviva(), adBreakData.eventSource.type.toConviva())
        }
    }

    override fun adEnded() {
        post {
            adAnalytics?.reportAdEnded()
            adInProgress = false
        }
    }

    override fun adLoaded(adInfo: Map<String, Any?>) {
        post {
            adInProgress = true
            adAnalytics?.reportAdLoaded(adInfo)
        }
    }

    /**
     * Reports the ad as loaded again before starting it. It then seeds the ad session with the
     * playing state and the last known bitrate.
     */
    override fun adStarted(adInfo: Map<String, Any?>) {
        post {
            adInProgress = true
            adAnalytics?.run {
                reportAdLoaded(adInfo)
                reportAdStarted(adInfo)
                reportAdMetric(PLAYBACK_METRIC_PLAYER_STATE, PLAYER_STATE_PLAYING)
                reportAdMetric(PLAYBACK_METRIC_BITRATE, lastReportedBitrate)
            }
        }
    }

    /**
     * Each call creates a new thread, and the handler is bound to that thread's looper, so SDK
     * init and every later post run serially there.
     */
    override fun createSession() {
        handlerThread = HandlerThread("ConvivaAnalyticsThread")
        handlerThread?.start()
        handler = Handler(handlerThread!!.looper)

        // Debug builds pass the configured gateway and DEBUG logging. Other builds pass only the
        // customer key.
        post {
            if (isDebug) {
                ConvivaAnalytics.init(
                    context,
                    configuration.customerKey,
                    mapOf(
                        GATEWAY_URL to configuration.gatewayUrl,
                        LOG_LEVEL to ConvivaSdkConstants.LogLevel.DEBUG
                    )
                )
            } else {
                ConvivaAnalytics.init(
                    context,
                    configuration.customerKey
                )
            }
        }
    }

    /**
     * Uses whatever videoAnalytics holds when the block runs. Because posts run in FIFO order,
     * calling this after initVideoAnalytics links the ad session to the video session.
     */
    override fun initAdAnalytics() {
        post {
            adAnalytics = ConvivaAnalytics.buildAdAnalytics(context, videoAnalytics)
        }
    }

    override fun initVideoAnalytics(playerMetricsProvider: () -> Map<String, Any?>) {
        post {
            videoAnalytics = ConvivaAnalytics.buildVideoAnalytics(context)

            // Conviva's update callback is posted back onto the handler, which then pushes every
            // metric from the provider. Error updates are ignored.
            videoAnalytics?.setCallback(object : ConvivaExperienceAnalytics.ICallback {
                override fun update() {
                    post {
                        playerMetricsProvider().forEach {
                            videoAnalytics?.reportPlaybackMetric(it.key, it.value)
                        }
                    }
                }

                override fun update(error: String?) {}
            })
        }
    }

    /**
     * The SDK is released on the handler thread after the blocks already posted; quitSafely lets
     * those pending messages run before the thread stops, and join waits for them, so a later
     * createSession cannot be released by this one.
     */
    override fun release() {
        post {
            adAnalytics?.release()
            videoAnalytics?.release()
            ConvivaAnalytics.release()
        }
        handlerThread?.quitSafely()
        handlerThread?.join()

        // After reset, postEvent defers events again until the next playback request.
        playbackRequested = false
    }

    override fun reportAdError(errorToReport: String, adData: Map<String, Any?>) {
        post {
            adAnalytics?.reportAdFailed(
                errorToReport,
                adData
            )
            adInProgress = false
        }
    }

    /**
     * Like the other postEvent callers, this is deferred until the main playback request.
     */
    override fun reportAdPlaybackEvent(eventName: String, attributes: Map<String, Any?>) {
        postEvent {
            adAnalytics?.reportPlaybackEvent(eventName, attributes)
        }
    }

    /**
     * The bitrate is stored first so that a later adStarted can replay it.
     */
    override fun reportBitrateChanged(toKbps: Int) {
        lastReportedBitrate = toKbps
        reportMetric(PLAYBACK_METRIC_BITRATE, toKbps)
    }

    override fun reportDroppedFrames(droppedFrames: Int) {
        reportMetric(PLAYBACK_METRIC_DROPPED_FRAMES_COUNT, droppedFrames)
    }

    override fun reportMainPlaybackEnded() {
        post {
            videoAnalytics?.reportPlaybackEnded()
        }
    }

    override fun reportMainPlaybackRequest(initialContentInfo: Map<String, Any?>) {
        postPlaybackRequested {
            videoAnalytics?.reportPlaybackRequested(initialContentInfo)
        }
    }

    /**
     * While an ad is in progress, the same metric goes to both the ad analytics and the video
     * analytics.
     */
    override fun reportMetric(key: String, value: Any?) {
        post {
            if (adInProgress) {
                adAnalytics?.reportAdMetric(key, value)
            }

            videoAnalytics?.reportPlaybackMetric(key, value)
        }
    }

    /**
     * A fatal error maps to FATAL, and anything else maps to WARNING.
     */
    override fun reportPlaybackError(errorMessage: String, isFatal: Boolean) {
        post {
            videoAnalytics?.reportPlaybackError(
                errorMessage,
                if (isFatal)
                    ConvivaSdkConstants.ErrorSeverity.FATAL
                else
                    ConvivaSdkConstants.ErrorSeverity.WARNING
            )
        }
    }

    override fun reportPlaybackEvent(eventName: String, attributes: Map<String, Any?>) {
        postEvent {
            videoAnalytics?.reportPlaybackEvent(eventName, attributes)
        }
    }

    override fun reportPlayerState(playerState: String) {
        reportMetric(PLAYBACK_METRIC_PLAYER_STATE, playerState)
    }

    /**
     * The position is not used; the seek-ended metric is sent with a null value.
     */
    override fun reportSeekEnded(positionMillis: Long) {
        reportMetric(PLAYBACK_METRIC_SEEK_ENDED, null)
    }

    override fun reportSeekStarted(positionMillis: Long) {
        // Long.toInt keeps the low 32 bits, so positions past 2^31 ms (about 24.8 days) wrap
        // around.
        reportMetric(PLAYBACK_METRIC_SEEK_STARTED, positionMillis.toInt())
    }

    override fun setPlayerInfo(playerInfo: Map<String, Any?>) {
        post {
            videoAnalytics?.setPlayerInfo(playerInfo)
        }
    }

    override fun updateMetadata(contentInfo: Map<String, Any?>) {
        post {
            videoAnalytics?.setContentInfo(contentInfo)
        }
    }

    override fun userWaitEnded() {
        postEvent {
            videoAnalytics?.reportPlaybackEvent(USER_WAIT_ENDED)
        }
    }

    override fun userWaitStarted() {
        postEvent {
            videoAnalytics?.reportPlaybackEvent(USER_WAIT_STARTED)
        }
    }

    /**
     * Both converters use exhaustive when expressions, so adding an enum value to AdPlayerType or
     * AdType breaks compilation until it is mapped here.
     */
    private companion object {
        /**
         * Converts AdPlayerType to Conviva AdPlayer
         *
         * @return Conviva.AdPlayer
         */
        fun AdPlayerType.toConviva(): ConvivaSdkConstants.AdPlayer = when (this) {
            AdPlayerType.Main -> ConvivaSdkConstants.AdPlayer.CONTENT
            AdPlayerType.Separate -> ConvivaSdkConstants.AdPlayer.SEPARATE
        }

        /**
         * Converts AdType to Conviva AdType
         *
         * @return Conviva.AdType
         */
        internal fun AdType.toConviva(): ConvivaSdkConstants.AdType = when (this) {
            AdType.CSAI -> ConvivaSdkConstants.AdType.CLIENT_SIDE
            AdType.SSAI -> ConvivaSdkConstants.AdType.SERVER_SIDE
        }
    }
}
