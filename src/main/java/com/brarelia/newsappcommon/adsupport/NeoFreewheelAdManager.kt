/*
 * Plays FreeWheel preroll ads for one video inside a given container, then hands control back to
 * the main player through a Listener. The constructor builds an ad context from app configuration
 * and the video item and registers SDK event listeners. begin() submits the request; a successful
 * response queues the preroll slots, which play one after another as each slot ends. A failed
 * request, a play exception, a stalled playhead or an empty queue all reach end(), which marks the
 * ads done and calls timeToPlay(). A Runnable that reposts itself on the container every second
 * watches the ad playhead, and main video states reach the SDK only once the ads are done.
 */
package com.brarelia.newsappcommon.adsupport

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources
import android.text.TextUtils
import android.widget.FrameLayout

import com.comscore.streaming.StreamSenseEventType
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.analyticssupport.ComScoreMediaType
import com.brarelia.newsappcommon.analyticssupport.VideoScreen
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.neomodel.model.NewsItem
import com.brarelia.newsappcommon.neomodel.structures.NBCVideoInfo
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.DebugHelper

import de.greenrobot.event.EventBus

import tv.freewheel.ad.interfaces.IAdContext
import tv.freewheel.ad.interfaces.IAdManager
import tv.freewheel.ad.interfaces.IConstants
import tv.freewheel.ad.interfaces.IEvent
import tv.freewheel.ad.interfaces.IEventListener
import tv.freewheel.ad.interfaces.ISlot

/**
 * Owns one FreeWheel ad context for the given video; the container is both the ad display base and
 * the Handler host for the stall watchdog.
 */
class NeoFreewheelAdManager(
        val videoInfo: NBCVideoInfo,
        private val container: FrameLayout,
        private val listener: NeoFreewheelAdManager.Listener
) {

    /**
     * Collaborators are resolved from D.I() in init before any SDK call is made.
     */
    private val appConfig: ApplicationConfiguration
    private val eventBus: EventBus
    private val eventTracker: AnalyticsEventTracker
    private val resources: Resources
    private val appVals: ApplicationVals

    /**
     * Set by begin() and dispose(); once true, begin() no longer submits a request.
     */
    var hasStarted: Boolean = false
        private set
    /**
     * Set by end() and dispose(); when true, the watchdog stops and setVideoState forwards main
     * video states.
     */
    var hasRolled: Boolean = false //if we are done with the preroll
        private set
    /**
     * True between a slot start or resume and the next pause or end(); the watchdog only runs
     * while this is true.
     */
    var isPlaying: Boolean = false
        private set
    /**
     * Set once the preroll slots are collected and cleared by end(); listener.onStart only fires
     * while it is true.
     */
    private var hasLoadedPreroll: Boolean = false //if we need to manage play/resume/pause
    /**
     * FIFO queue of preroll slots; playNextPreroll takes from index 0 until it is empty.
     */
    private var pendingPrerollSlots: MutableList<ISlot> = mutableListOf()

    private var currSlot: ISlot? = null

    /**
     * Playhead seen on the previous watchdog tick; starting at -1.0 keeps the first tick from
     * counting as a stall.
     */
    private var lastSlotPosition = -1.0
    /**
     * Seconds passed to submitRequest.
     */
    private val AD_LOADING_TIMEOUT = 5.0
    private val fwContext: IAdContext
    private val fwConstants: IConstants

    /**
     * Compared against bufferDelay, which counts 1000 ms ticks; because the test is strict, 11
     * consecutive unchanged ticks (about 11 seconds) end the ads.
     */
    val BUFFER_TIMEOUT = 10.0
    private var bufferDelay = 0

    lateinit var adBufferRunnable : Runnable

    val hasActiveSlot: Boolean
        get() = currSlot != null

    /**
     * toLong truncates before multiplying, so a playhead of 12.7 s gives 12000 ms, not 12700.
     */
    val progressMillis: Long
        get() = (currSlot?.playheadTime ?: 0.0).toLong() * 1000

    /**
     * Truncated the same way: a 15.9 s slot reports 15000 ms; 0 when there is no slot.
     */
    val durationMillis: Long
        get() = (currSlot?.totalDuration ?: 0.0).toLong() * 1000


    init {
        appConfig = D.I().appConfig
        eventBus = D.I().eventBus
        eventTracker = D.I().eventTracker
        resources = D.I().resources
        appVals = D.I().appVals


        // Stall watchdog: when the playhead matches the last tick, the counter grows, otherwise it
        // resets. After a stall it stops the slot and calls end(); the tick it then posts finds
        // isPlaying false and stops reposting.
        adBufferRunnable = Runnable() {
            if (isPlaying && !hasRolled) {
                if (currSlot?.playheadTime == lastSlotPosition) {
                    bufferDelay++
                    if (bufferDelay > BUFFER_TIMEOUT) {
                        lastSlotPosition = -1.0
                        currSlot?.stop()
                        end()
                    }
                } else {
                    bufferDelay = 0
                }
                // Reposts before recording the playhead; with no current slot, 0.0 is recorded.
                container.postDelayed(adBufferRunnable, 1000)
                lastSlotPosition = currSlot?.playheadTime ?: 0.0
            }
        }
        // getAdManager sets server and network on the shared manager before the context is created
        // from it.
        fwContext = getAdManager().newContext()
        fwConstants = fwContext.constants
        // A profile is only set when the configured value is non-empty.
        val androidPlayerProfile = appConfig.getAndroidPlayerProfile()
        if (!TextUtils.isEmpty(androidPlayerProfile)) {
            fwContext.setProfile(androidPlayerProfile, null, null, null)
        }

        val vidItem = videoInfo.videoItem
        // A new random int in [0, Integer.MAX_VALUE) is made for each manager and passed with the
        // site section.
        val randomId = Math.floor(Math.random() * Integer.MAX_VALUE).toInt()


        val siteSectionNetworkId = appConfig.getVideoPrerollConfigData().siteSectionNetworkID
        val siteSectionFallbackId = appConfig.getVideoPrerollConfigData().siteSectionFallbackID
        val targetingSection = vidItem.freewheelSection
        val targetingMap = vidItem.freewheelTargetingMap
        NBCLog.d("NeoFreewheel", "Targeting section : " + targetingSection)
        // A null freewheelSection is sent as an empty string.
        fwContext.setSiteSection(if (targetingSection != null) targetingSection else "",
                randomId,
                siteSectionNetworkId,
                fwConstants.ID_TYPE_CUSTOM(),
                siteSectionFallbackId)

        val randomId2 = Math.floor(Math.random() * Integer.MAX_VALUE).toInt()
        // For example "00:01:30" parses to 90.0 seconds; any malformed value sends 0.0.
        val durration = parseDuration(vidItem.videoDuration)
        val videoNetworkId = appConfig.getVideoPrerollConfigData().videoAssetNetworkID
        val assetFallbackId = appConfig.getVideoPrerollConfigData().assetFallbackID
        fwContext.setVideoAsset(if (vidItem.fileName != null) vidItem.fileName else "",
                durration,
                null,
                fwConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED(),
                randomId2,
                videoNetworkId,
                fwConstants.ID_TYPE_CUSTOM(),
                assetFallbackId,
                fwConstants.VIDEO_ASSET_DURATION_TYPE_EXACT())



        // Each targeting pair is added to the context before the request is submitted.
        for ((szKey, szValue) in targetingMap) {
            fwContext.addKeyValue(szKey, szValue)
        }

        // The container's context must be an Activity, or this cast throws ClassCastException.
        fwContext.setActivity(container.context as Activity)

        fwContext.registerVideoDisplayBase(container)
        // With click detection off, visitAd is the path in this class that sends a click event.
        fwContext.setParameter(fwConstants.PARAMETER_CLICK_DETECTION(), false, fwConstants.PARAMETER_LEVEL_OVERRIDE())

        // Pausing removes the watchdog so a paused ad is not counted as stalled.
        fwContext.addEventListener(fwConstants.EVENT_AD_PAUSE(), object : IEventListener {
            override fun run(event: IEvent) {
                NBCLog.d("NeoFreewheel", "EVENT AD PAUSED")
                isPlaying = false
                container.removeCallbacks(adBufferRunnable)

                // comScore track the ad pause
                eventTracker.trackStreamSenseEvent(StreamSenseEventType.PAUSE,(currSlot?.playheadTime ?: 0).toLong())
                eventTracker.trackActionClipAdPause(videoInfo, currentVideoScreen)
                listener.onPause()
            }
        })

        // When the current slot has a positive duration, the finished slot is looked up by its
        // custom ID and the queue only advances if it is a preroll; otherwise end() runs.
        // listener.onEnd() is called in every case, after any end().
        fwContext.addEventListener(fwConstants.EVENT_SLOT_ENDED(), object : IEventListener {
            override fun run(evt: IEvent) {
                NBCLog.d("NeoFreewheel", "EVENT SLOT ENDED")
                for ((key, value) in evt.data) {
                    NBCLog.d("NeoFreeWheel", key + ": " + value)
                }
                val slot = currSlot
                NBCLog.d("NeoFreewheel", "currslot duration: " + slot?.totalDuration)
                if (slot != null && slot.totalDuration > 0) {
                    val slotCustomId = evt.data[fwConstants.INFO_KEY_CUSTOM_ID()] as String
                    val completedSlot = fwContext.getSlotByCustomId(slotCustomId)
                    if (completedSlot.timePositionClass == fwConstants.TIME_POSITION_CLASS_PREROLL()) {
                        playNextPreroll()
                    }
                } else {
                    end()
                }
                listener.onEnd()
            }
        })


        // Resuming restarts the watchdog chain.
        fwContext.addEventListener(fwConstants.EVENT_AD_RESUME(), object : IEventListener {
            override fun run(evt: IEvent) {
                isPlaying = true
                container.post(adBufferRunnable)
                NBCLog.d("NeoFreewheel", "EVENT AD RESUME")
                listener.onResume()
                // comScore track the ad resuming
                eventTracker.trackStreamSenseEvent(StreamSenseEventType.PLAY,(currSlot?.playheadTime ?: 0).toLong())
                eventTracker.trackActionClipAdPlay(videoInfo, currentVideoScreen)
            }
        })

        fwContext.addEventListener(fwConstants.EVENT_AD_STARTED(), object : IEventListener {
            override fun run(event: IEvent) {
                NBCLog.d("NeoFreewheel", "EVENT AD STARTED")
            }
        })

        // Removing before posting keeps a single watchdog chain running even when slots start back
        // to back.
        fwContext.addEventListener(fwConstants.EVENT_SLOT_STARTED(), object : IEventListener {
            override fun run(evt: IEvent) {
                NBCLog.d("NeoFreewheel", "EVENT SLOT STARTED")
                for ((key, value) in evt.data) {
                    NBCLog.d("NeoFreeWheel", key + ": " + value)
                }
                NBCLog.d("NeoFreewheel", "SLOT INFO: " + currSlot?.totalDuration)
                isPlaying = true
                container.removeCallbacks(adBufferRunnable)
                container.post(adBufferRunnable)
                val slot = currSlot
                // if it is a preroll notify listener to start play if needed
                if (hasLoadedPreroll && slot != null && slot.totalDuration > 0) {
                    // Duration is truncated to whole seconds first, so 15.8 s gives 15000 ms.
                    listener.onStart(slot.totalDuration.toInt() * 1000L)
                    // comScore track the start of ad break
                    eventTracker.trackStreamSenseClip(ComScoreMediaType.AD, vidItem)
                    trackOnClipStart()
                }
            }
        })


        // The success value is read as a string, and toBoolean is true only for "true" in any
        // case; a missing key reads as "null". Any result other than success calls end(), so the
        // main video still plays.
        fwContext.addEventListener(fwConstants.EVENT_REQUEST_COMPLETE(), object : IEventListener {
            override fun run(evt: IEvent) {
                NBCLog.d("NeoFreewheel", "EVENT REQUEST COMPLETE MESSAGE: " + evt.data.entries.map { "${it.key}: ${it.value} -- " })
                for ((key, value) in evt.data) {
                    NBCLog.d("NeoFreeWheel", key + ": " + value)
                }
                val eType = evt.type
                val eSuccess = evt.data[fwConstants.INFO_KEY_SUCCESS()].toString()

                if (fwConstants.EVENT_REQUEST_COMPLETE() == eType) {
                    if (eSuccess.toBoolean()) {
                        handleAdManagerRequestComplete(fwContext, fwConstants)
                        return // was a success
                    }
                }
                end()
            }
        })
    }

    /**
     * Configures the manager from D.I() with the preroll server URL and network ID on every call.
     */
    private fun getAdManager(): IAdManager {
        val manager = D.I().adManager
        manager.setServer(appConfig.getVideoPrerollConfigData().serverUrl)
        manager.setNetwork(appConfig.getVideoPrerollConfigData().networkID)
        return manager
    }

    /**
     * OTT platforms always report NORMAL; elsewhere, portrait orientation gives HALF and any other
     * orientation gives FULL.
     */
    private val currentVideoScreen: VideoScreen
        get() = if (appVals.getPlatform() == ApplicationVals.Platform.OTT) {
            VideoScreen.NORMAL
        } else if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoScreen.HALF
        } else {
            VideoScreen.FULL
        }

    /**
     * The common exit for all ad playback: it stops the watchdog, marks the ads done and reports
     * the end with the first ad instance's ID. It then clears the slot so hasActiveSlot turns
     * false and tells the listener to start the main video.
     */
    fun end() {
        container.removeCallbacks(adBufferRunnable)
        hasRolled = true
        hasLoadedPreroll = false
        isPlaying = false
        currSlot?.let {
            // comScore track the end of the ad
            eventTracker.trackStreamSenseEvent(StreamSenseEventType.END,(it.playheadTime ?: 0).toLong())
            it.adInstances?.let { adInstanceArray ->
                if(adInstanceArray.isNotEmpty()) {
                    // Currently depending on the adInstance[0].adId to uniquely identify the ad
                    eventTracker.trackActionClipAdEnd(videoInfo, currentVideoScreen, "${adInstanceArray[0].adId}", it.totalDuration, 1L)
                }
            }
        }
        currSlot = null

        listener.timeToPlay()
    }

    /**
     * Reports an ad start keyed on the first ad instance's ID and the slot duration; it reports
     * nothing when there is no slot or the slot has no ad instances.
     */
    fun trackOnClipStart(){
        var slot = currSlot
        slot?.let {
            it.adInstances?.let { adInstanceArray ->
                if(adInstanceArray.isNotEmpty()) {
                    // Currently depending on the adInstance[0].adId to uniquely identify the ad
                    eventTracker.trackActionClipAdStart(videoInfo, currentVideoScreen, "${adInstanceArray[0].adId}", currSlot?.totalDuration ?: 0.toDouble(), 1L)
                }
            }
        }
    }

    /**
     * initiates playback
     */
    fun begin() {
        // Only the first call submits the request; later calls skip ads and go straight to
        // timeToPlay.
        if (!hasStarted) {
            hasStarted = true
            fwContext.submitRequest(AD_LOADING_TIMEOUT)
        } else {
            listener.timeToPlay()
        }
    }

    /**
     * pulls the preroll slots from ad manager
     */
    private fun handleAdManagerRequestComplete(fwContext: IAdContext, fwConstants: IConstants) {
        // Replaces the queue with the response's preroll slots, and onPrepared fires before the
        // first slot plays.
        this.pendingPrerollSlots = fwContext.getSlotsByTimePositionClass(fwConstants.TIME_POSITION_CLASS_PREROLL())
        listener.onPrepared()
        hasLoadedPreroll = true
        playNextPreroll()
    }

    /**
     * attempts to play the next preroll
     */
    private fun playNextPreroll() {
        // Takes the queue head; an empty queue ends the ads.
        var nextSlot: ISlot? = if (pendingPrerollSlots.isEmpty()) null else pendingPrerollSlots.removeAt(0)
        if (nextSlot != null) {
            currSlot = nextSlot
            // A failure in play is reported as non-fatal and ends the ads, so the main video is
            // not blocked.
            try {
                nextSlot.play()
            } catch (e: Exception) {
                D.I().crashManager.reportNonfatal(e, "playNextPreroll")
                end()
            }

        } else {
            end()
        }
    }

    /**
     * parse duration into seconds from HH:MM:SS string
     */
    private fun parseDuration(duration: String?): Double {
        // A null string or one without exactly three parts gives 0.0. "01:02:03" gives 3 + 2*60 +
        // 1*3600 = 3723.0, and a non-numeric part throws NumberFormatException.
        val time = duration?.split(":")
        return if (time == null || time.size != 3) {
            0.0
        } else java.lang.Double.parseDouble(time[2]) + java.lang.Double.parseDouble(time[1]) * 60 + java.lang.Double.parseDouble(time[0]) * 60 * 60
    }


    /**
     * Setting both flags makes later begin() calls go straight to timeToPlay and lets main video
     * states through.
     */
    fun dispose() {
        hasStarted = true
        hasRolled = true
        fwContext.dispose()
    }

    /**
     * Sends a click to the first ad instance's renderer controller; it does nothing without a
     * current slot or ad instance.
     */
    fun visitAd() {
        val adInstance = currSlot?.adInstances?.firstOrNull()
        if (adInstance != null) {
            adInstance.rendererController?.processEvent(fwConstants.EVENT_AD_CLICK())
        }
    }

    /**
     * Only affects a current slot; the pause and resume events that follow are handled by the
     * listeners registered in init.
     */
    fun pause() {
        currSlot?.pause()
    }

    fun resume() {
        currSlot?.resume()
    }

    /**
     * These states inform the FreeWheel SDK of the state of the main video
     * (not of the ad content). They are only passed on once the preroll is done.
     */
    fun mainVideoIsPlaying() {
        // Each of these is dropped by setVideoState until hasRolled is true.
        setVideoState(fwConstants.VIDEO_STATE_PLAYING(), "VIDEO_STATE_PLAYING")
    }

    fun mainVideoIsPaused() {
        setVideoState(fwConstants.VIDEO_STATE_PAUSED(), "VIDEO_STATE_PAUSED")
    }

    fun mainVideoIsComplete() {
        setVideoState(fwConstants.VIDEO_STATE_COMPLETED(), "VIDEO_STATE_COMPLETED")
    }

    fun mainVideoIsStopped() {
        setVideoState(fwConstants.VIDEO_STATE_STOPPED(), "VIDEO_STATE_STOPPED")
    }


    /**
     * These states inform the FreeWheel SDK of the state of the video player activity.
     */
    fun onResume() {
        setActivityState(fwConstants.ACTIVITY_STATE_RESUME(), "ACTIVITY_STATE_RESUME")
    }

    /**
     * The activity pause also pauses any playing ad slot.
     */
    fun onPause() {
        setActivityState(fwConstants.ACTIVITY_STATE_PAUSE(), "ACTIVITY_STATE_PAUSE")
        pause()
    }

    fun onStart() {
        setActivityState(fwConstants.ACTIVITY_STATE_START(), "ACTIVITY_STATE_START")
    }

    fun onStop() {
        setActivityState(fwConstants.ACTIVITY_STATE_STOP(), "ACTIVITY_STATE_STOP")
    }

    fun onDestroy() {
        setActivityState(fwConstants.ACTIVITY_STATE_DESTROY(), "ACTIVITY_STATE_DESTROY")
    }

    /**
     * Ignored while ads are still rolling; once they are done, it posts a debug message and
     * forwards the state.
     */
    private fun setVideoState(state: Int, stateName: String) {
        if (hasRolled) {
            eventBus.post(DebugHelper.MessageEvent("Freewheel " + stateName))
            fwContext.setVideoState(state)
        }
    }

    /**
     * Activity states are always forwarded, with a debug message posted on the event bus.
     */
    private fun setActivityState(state: Int, stateName: String) {
        eventBus.post(DebugHelper.MessageEvent("Freewheel " + stateName))
        fwContext.setActivityState(state)
    }

    /**
     * Callback order: onPrepared after a successful request, then onStart for each slot with a
     * positive duration and onEnd for each slot end. timeToPlay comes from end() or from a
     * repeated begin().
     */
    interface Listener {
        /**
         * begin playing the main video content
         */
        fun timeToPlay()

        /**
         * notifies when all ads are ready for playback
         */
        fun onPrepared()

        /**
         * notifies when ad is actively playing
         */
        fun onStart(durationMs: Long)

        /**
         * notifies when an ad slot has ended
         */
        fun onEnd()

        /**
         * called when the ad pauses
         */
        fun onPause()

        /**
         * called when the ad resumes
         */
        fun onResume()
    }
}
