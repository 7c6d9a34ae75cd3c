/*
 * Requests FreeWheel preroll ad slots and plays them in a container before a main video, then
 * hands control back through listener.timeToPlay(). The first constructor configures the ad
 * context from an NBCVideoInfo at once. The second wires an NBCMediaController to the ad slot and
 * leaves configuration to submitAdRequest. After begin() submits the request, the request-complete
 * event queues the preroll slots, playNextPreroll plays them from the front, and slot-ended events
 * chain to the next slot until end() clears the state. A once-a-second watchdog posted on the
 * container ends the break if the playhead stalls, and hasRolled gates which main-video states
 * reach the context.
 */
package com.brarelia.newsappcommon.adsupport

import android.app.Activity
import android.content.res.Configuration
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.MediaController

import com.comscore.streaming.StreamSenseEventType
import com.brarelia.newsappcommon.analyticssupport.ComScoreMediaType
import com.brarelia.newsappcommon.analyticssupport.VideoScreen
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.data.NewsItem
import com.brarelia.newsappcommon.model.data.VideoNewsItem
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.DebugHelper
import com.brarelia.newsappcommon.views.NBCFreewheelVideoView
import com.brarelia.newsappcommon.views.NBCMediaController

import tv.freewheel.ad.interfaces.IAdContext
import tv.freewheel.ad.interfaces.IAdManager
import tv.freewheel.ad.interfaces.IConstants
import tv.freewheel.ad.interfaces.IEvent
import tv.freewheel.ad.interfaces.IEventListener
import tv.freewheel.ad.interfaces.ISlot

class FreewheelAdManager {

    /**
     * Unset in the older form (the second constructor), whose video is a Java-model item; the clip-ad
     * analytics that report it are skipped there.
     */
    lateinit var videoInfo: NBCVideoInfo
        private set
    private val container: FrameLayout
    private val listener: FreewheelAdManager.Listener

    /** The older form's end of the ad break: the main video plays. */
    interface VideoPlayerCallback {
        fun playMainVideo()
    }

    private var videoView: NBCFreewheelVideoView? = null
    private var videoPlayerCallback: VideoPlayerCallback? = null

    interface Listener {
        fun onPrepared()

        fun onStart(durationMillis: Long)

        fun onPause()

        fun onResume()

        fun onEnd()

        fun timeToPlay()
    }

    private val appConfig = D.I().appConfig
    private val eventBus = D.I().eventBus
    private val eventTracker = D.I().eventTracker
    private val resources = D.I().resources
    private val appVals = D.I().appVals

    private val fwContext: IAdContext
    private val fwConstants: IConstants

    /**
     * Passed to submitRequest as the request timeout; begin() is its only user.
     */
    private val AD_LOADING_TIMEOUT = 5.0
    /**
     * Compared with bufferDelay, which counts one-second watchdog polls that saw an unchanged
     * playhead, so the break ends on the eleventh such poll in a row.
     */
    val BUFFER_TIMEOUT = 10.0

    var isPlaying = false
        private set
    /**
     * Set by begin() or dispose(); once true, begin() skips the request and goes straight to
     * listener.timeToPlay().
     */
    var hasStarted = false
        private set
    /**
     * True after end() or dispose(); stops the watchdog from rescheduling and lets main-video
     * states through setVideoState.
     */
    var hasRolled = false
        private set
    /**
     * Replaced when the request completes and consumed from index 0 by playNextPreroll.
     */
    private var pendingPrerollSlots: MutableList<ISlot> = mutableListOf()
    /**
     * The slot being played; null before the first slot and again after end(), which is what
     * hasActiveSlot and the media-player methods rely on.
     */
    private var currSlot: ISlot? = null
    /**
     * Playhead seen by the previous watchdog poll; -1.0 means no poll yet, so the first comparison
     * never matches a real playhead.
     */
    private var lastSlotPosition = -1.0
    private var bufferDelay = 0
    /**
     * True from request completion until end(); slot-started events report onStart and clip
     * analytics only while it is set.
     */
    private var hasLoadedPreroll = false

    val hasActiveSlot: Boolean
        get() = currSlot != null

    constructor(videoInfo: NBCVideoInfo, container: FrameLayout, listener: FreewheelAdManager.Listener) {
        this.videoInfo = videoInfo
        this.container = container
        this.listener = listener
        // getAdManager sets server and network on the shared manager before this context is
        // created from it.
        fwContext = getAdManager().newContext()
        fwConstants = fwContext.constants

        val profile = appConfig.getAndroidPlayerProfile()
        // The profile is applied only when it is non-empty; otherwise the context keeps its
        // default.
        if (!TextUtils.isEmpty(profile)) {
            fwContext.setProfile(profile, null, null, null)
        }

        val vidItem = videoInfo.videoItem

        // A fresh value from 0 to Int.MAX_VALUE - 1, since Math.random() is below 1.0 and the
        // product is floored.
        val random1 = Math.floor(Math.random() * Integer.MAX_VALUE).toInt()
        val siteSectionNetworkId = appConfig.getVideoPrerollConfigData().siteSectionNetworkID
        val siteSectionFallbackId = appConfig.getVideoPrerollConfigData().siteSectionFallbackID
        val section = vidItem.freewheelSection
        val targetingMap = vidItem.freewheelTargetingMap
        NBCLog.d("Freewheel", "Targeting section : $section")
        // A null section becomes an empty id; the fallback id is passed as a string.
        fwContext.setSiteSection(section ?: "", random1, siteSectionNetworkId, fwConstants.ID_TYPE_CUSTOM(), siteSectionFallbackId.toString())

        val random2 = Math.floor(Math.random() * Integer.MAX_VALUE).toInt()
        // Seconds as a Double, for example "01:02:03" gives 3723.0; any other shape gives 0.0.
        val duration = parseDuration(vidItem.videoDuration)
        val videoAssetNetworkId = appConfig.getVideoPrerollConfigData().videoAssetNetworkID
        val videoAssetFallbackId = appConfig.getVideoPrerollConfigData().assetFallbackID
        val fileName = vidItem.fileName
        fwContext.setVideoAsset(fileName ?: "", duration, null, fwConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED(), random2, videoAssetNetworkId, fwConstants.ID_TYPE_CUSTOM(), videoAssetFallbackId.toString(), fwConstants.VIDEO_ASSET_DURATION_TYPE_EXACT())

        for (key in targetingMap.keys) {
            fwContext.addKeyValue(key, targetingMap[key])
        }

        fwContext.addKeyValue("_fw_did_google_advertising_id", appConfig.getDeviceAdvertisingId())

        // Requires the container's context to be an Activity, or the cast throws.
        fwContext.setActivity(container.context as Activity)
        fwContext.registerVideoDisplayBase(container)
        // Only registers listeners; nothing is requested until begin() runs.
        setUpEvents()
    }

    /**
     * The older form: the ad plays in videoContent while the pager of main videos is hidden, and the
     * overlay's controller drives the ad slot. submitAdRequest names the video and the callback.
     */
    constructor(videoView: NBCFreewheelVideoView, videoContent: FrameLayout, pager: ViewPager, controller: NBCMediaController) {
        this.videoView = videoView
        container = videoContent
        // onStart hides the pager of main videos. timeToPlay reaches the callback that
        // submitAdRequest stores; before that it is null and nothing happens.
        listener = object : Listener {
            override fun onPrepared() {}

            override fun onStart(durationMillis: Long) {
                pager.visibility = View.INVISIBLE
            }

            override fun onPause() {}

            override fun onResume() {}

            override fun onEnd() {}

            override fun timeToPlay() {
                videoPlayerCallback?.playMainVideo()
            }
        }
        // No site section or asset yet; submitAdRequest sets them on this context before begin().
        fwContext = getAdManager().newContext()
        fwConstants = fwContext.constants
        controller.setMediaPlayer(object : MediaController.MediaPlayerControl {
            override fun start() = resume()
            override fun pause() = this@FreewheelAdManager.pause()
            // Durations and positions are reported in milliseconds; seeking is a no-op and
            // buffering always reads 0.
            override fun getDuration() = getDurationMillis().toInt()
            override fun getCurrentPosition() = getProgressMillis().toInt()
            override fun seekTo(pos: Int) {}
            override fun isPlaying() = this@FreewheelAdManager.isPlaying
            override fun getBufferPercentage() = 0
            override fun canPause() = true
            override fun canSeekBackward() = false
            override fun canSeekForward() = false
            override fun getAudioSessionId() = 0
        })
    }

    /**
     * The older form's request: the site section is the ad category of the ad item (else of the
     * video), the video asset is the video's original id. The ad break ends in callback.playMainVideo().
     */
    fun submitAdRequest(vidItem: VideoNewsItem, newsItemForAd: NewsItem?, activity: Activity, callback: VideoPlayerCallback) {
        // Stored first so that end(), which may run from any later event, can reach
        // playMainVideo().
        videoPlayerCallback = callback
        val preroll = appConfig.getVideoPrerollConfigData()
        val profile = appConfig.getAndroidPlayerProfile()
        if (!TextUtils.isEmpty(profile)) {
            fwContext.setProfile(profile, null, null, null)
        }
        // The ad item's section name wins when it is non-null; otherwise the video's is used, and
        // a null name becomes an empty id.
        fwContext.setSiteSection((newsItemForAd ?: vidItem).getSectionName(true) ?: "", Math.floor(Math.random() * Integer.MAX_VALUE).toInt(),
                preroll.siteSectionNetworkID, fwConstants.ID_TYPE_CUSTOM(), preroll.siteSectionFallbackID.toString())
        // The asset is sent with duration 0.0 under the exact duration type.
        fwContext.setVideoAsset(vidItem.originalId ?: "", 0.0, null, fwConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED(), Math.floor(Math.random() * Integer.MAX_VALUE).toInt(),
                preroll.videoAssetNetworkID, fwConstants.ID_TYPE_CUSTOM(), preroll.assetFallbackID.toString(), fwConstants.VIDEO_ASSET_DURATION_TYPE_EXACT())
        fwContext.setActivity(activity)
        fwContext.registerVideoDisplayBase(container)
        setUpEvents()
        // The video view gets the configured context before the request is submitted.
        videoView?.setFWContext(fwContext)
        // Submits the request, or calls timeToPlay() at once if begin() already ran.
        begin()
    }

    fun cleanUp() {
        dispose()
    }

    // Both forms: click detection off (visitAd reports clicks) and the ad events.
    private fun setUpEvents() {
        fwContext.setParameter(fwConstants.PARAMETER_CLICK_DETECTION(), "false", fwConstants.PARAMETER_LEVEL_OVERRIDE())

        // Stops the watchdog while paused and reports the pause with the playhead truncated to
        // whole seconds.
        fwContext.addEventListener(fwConstants.EVENT_AD_PAUSE(), object : IEventListener {
            override fun run(event: IEvent) {
                NBCLog.d("Freewheel", "EVENT AD PAUSED")
                isPlaying = false
                container.removeCallbacks(adBufferRunnable)
                eventTracker.trackStreamSenseEvent(StreamSenseEventType.PAUSE, (currSlot?.playheadTime ?: 0.0).toLong())
                if (::videoInfo.isInitialized) eventTracker.trackActionClipAdPause(videoInfo, currentVideoScreen)
                listener.onPause()
            }
        })

        fwContext.addEventListener(fwConstants.EVENT_SLOT_ENDED(), object : IEventListener {
            override fun run(event: IEvent) {
                NBCLog.d("Freewheel", "EVENT SLOT ENDED")
                for ((key, value) in event.data) {
                    NBCLog.d("Freewheel", "$key: $value")
                }

                // A local copy, so the null check and the duration read see the same slot.
                val currSlotx = currSlot
                NBCLog.d("Freewheel", "currslot duration: " + currSlotx?.totalDuration)

                // If sttarted with no perboll slots, problem. We should try to resume main content.
                if (currSlotx != null && currSlotx.totalDuration > 0) {
                    val id = event.data.get(fwConstants.INFO_KEY_CUSTOM_ID()) as String
                    val s = fwContext.getSlotByCustomId(id)

                    // Only a preroll slot advances the queue; a slot of another class only reaches
                    // listener.onEnd().
                    if (s.timePositionClass == fwConstants.TIME_POSITION_CLASS_PREROLL()) {
                        playNextPreroll()
                    }
                } else {
                    end()
                }
                // Fires for every slot end, so two prerolls give two onEnd calls.
                listener.onEnd()
            }
        })

        fwContext.addEventListener(fwConstants.EVENT_AD_RESUME(), object : IEventListener {
            override fun run(event: IEvent) {
                // Restarts the watchdog chain on resume.
                isPlaying = true
                container.post(adBufferRunnable)
                NBCLog.d("Freewheel", "EVENT AD RESUME")
                listener.onResume()
                eventTracker.trackStreamSenseEvent(StreamSenseEventType.PLAY, (currSlot?.playheadTime ?: 0.0).toLong())
                if (::videoInfo.isInitialized) eventTracker.trackActionClipAdPlay(videoInfo, currentVideoScreen)
            }
        })

        fwContext.addEventListener(fwConstants.EVENT_AD_STARTED(), object : IEventListener {
            override fun run(event: IEvent) {
                NBCLog.d("Freewheel", "EVENT AD STARTED")
            }
        })

        fwContext.addEventListener(fwConstants.EVENT_SLOT_STARTED(), object : IEventListener {
            override fun run(event: IEvent) {
                NBCLog.d("Freewheel", "EVENT SLOT STARTED")
                for ((key, value) in event.data) {
                    NBCLog.d("Freewheel", "$key: $value")
                }
                NBCLog.d("Freewheel", "SLOT INFO: " + currSlot?.totalDuration)

                isPlaying = true
                // Removing before posting keeps this event from starting a second watchdog chain.
                container.removeCallbacks(adBufferRunnable)
                container.post(adBufferRunnable)
                if (hasLoadedPreroll && currSlot != null && currSlot!!.totalDuration > 0) {
                    // The length in milliseconds is computed after truncating to whole seconds, so
                    // 15.9 s gives 15000.
                    listener.onStart(currSlot!!.totalDuration.toInt() * 1000.toLong())
                    if (::videoInfo.isInitialized) eventTracker.trackStreamSenseClip(ComScoreMediaType.AD, videoInfo.videoItem)
                    trackOnClipStart()
                }
            }
        })

        fwContext.addEventListener(fwConstants.EVENT_REQUEST_COMPLETE(), object : IEventListener {
            override fun run(event: IEvent) {
                NBCLog.d("Freewheel", "EVENT REQUEST COMPLETE MESSAGE: " + event.data.entries.map { "${it.key}: ${it.value} -- " })

                for ((key, value) in event.data) {
                    NBCLog.d("Freewheel", "$key: $value")
                }

                val eType = event.type
                // toString turns a missing value into "null", which parseBoolean reads as false,
                // so the break ends.
                val success = event.data[fwConstants.INFO_KEY_SUCCESS()].toString()

                // The event type is checked again; any other type also ends the break.
                if (fwConstants.EVENT_REQUEST_COMPLETE() == eType) {
                    if (java.lang.Boolean.parseBoolean(success)) {
                        handleAdManagerRequestComplete(fwContext, fwConstants)
                    } else {
                        end()
                    }
                } else {
                    end()
                }
            }
        })
    }

    /**
     * Each call reports the current slot's end, clears it and reaches listener.timeToPlay(), so a
     * late slot-ended event after the watchdog has fired calls it again.
     */
    fun end() {
        container.removeCallbacks(adBufferRunnable)
        hasRolled = true
        hasLoadedPreroll = false
        isPlaying = false

        currSlot?.let { slot ->
            eventTracker.trackStreamSenseEvent(StreamSenseEventType.END, slot.playheadTime.toInt().toLong())

            // Only the first ad instance is reported, and only when videoInfo was set by the first
            // constructor.
            slot.adInstances?.takeIf { it.isNotEmpty() && ::videoInfo.isInitialized }?.run { get(0) }?.run {
                eventTracker.trackActionClipAdEnd(videoInfo,
                        currentVideoScreen, adId.toString(), slot.totalDuration, 1)
            }
        }

        currSlot = null

        listener.timeToPlay()
    }

    /**
     * Reports the first ad instance of the current slot, only when videoInfo is set; the
     * slot-started handler calls it.
     */
    fun trackOnClipStart() {
        currSlot?.adInstances?.takeIf { it.isNotEmpty() && ::videoInfo.isInitialized }?.let { instances ->
            instances[0]?.let {
                eventTracker.trackActionClipAdStart(videoInfo, currentVideoScreen, it.adId.toString(), currSlot?.totalDuration ?: 0.0, 1)
            }
        }
    }

    fun begin() {
        if (!hasStarted) {
            hasStarted = true

            // Only the first begin() submits; submission is asynchronous and results arrive in the
            // request-complete listener.
            fwContext.submitRequest(AD_LOADING_TIMEOUT)
        } else {
            listener.timeToPlay()
        }
    }

    /**
     * Returns the injected manager after setting its server and network from the preroll config on
     * each call.
     */
    private fun getAdManager(): IAdManager {
        val adManager = D.I().adManager
        adManager.setServer(appConfig.getVideoPrerollConfigData().serverUrl)
        adManager.setNetwork(appConfig.getVideoPrerollConfigData().networkID)

        return adManager
    }

    private fun handleAdManagerRequestComplete(fwContext: IAdContext, fwConstants: IConstants) {
        // Replaces any earlier queue with this request's preroll slots.
        pendingPrerollSlots = fwContext.getSlotsByTimePositionClass(fwConstants.TIME_POSITION_CLASS_PREROLL())

        // onPrepared is called before the first slot plays, even when the list is empty.
        listener.onPrepared()

        hasLoadedPreroll = true
        // With no preroll slots this reaches end() at once, so the main video starts without an
        // ad.
        playNextPreroll()
    }

    private fun playNextPreroll() {
        // Takes the head of the queue, so slots play in the order the context returned them.
        val nextAd = if (pendingPrerollSlots.isEmpty()) null else pendingPrerollSlots.removeAt(0)

        if (nextAd != null) {
            currSlot = nextAd

            try {
                // A failure to start is reported as non-fatal and ends the break instead of
                // leaving playback waiting.
                nextAd.play()
            } catch (e: Exception) {
                D.I().crashManager.reportNonfatal(e, "playNextPreroll")
                end()
            }
        } else {
            end()
        }
    }

    /**
     * Only an "h:m:s" string with exactly three parts is parsed, so "90" or "1:30" gives 0.0; a
     * part that is not a number makes Double.valueOf throw.
     */
    private fun parseDuration(duration: String?): Double {
        val hrsMinsSecs = duration?.split(":".toRegex())
        var numSeconds = 0.0

        if (hrsMinsSecs != null && hrsMinsSecs.size == 3) {
            numSeconds = java.lang.Double.valueOf(hrsMinsSecs[2])
            numSeconds += java.lang.Double.valueOf(hrsMinsSecs[1]) * 60 //minutes

            numSeconds += java.lang.Double.valueOf(hrsMinsSecs[0]) * 60 * 60 //hours
        }

        return numSeconds
    }

    //media player
    fun pause() {
        // Without a current slot, pause and resume do nothing.
        currSlot?.pause()
    }

    fun resume() {
        currSlot?.resume()
    }

    fun getProgressMillis(): Long {
        // Truncated to whole seconds before scaling, so 12.8 s reads as 12000.
        return (currSlot?.playheadTime ?: 0.0).toLong() * 1000
    }

    fun getDurationMillis(): Long {
        return (currSlot?.totalDuration ?: 0.0).toLong() * 1000
    }

    fun mainVideoIsPlaying() {
        // These four forward main-video state only after the ad break has ended or the manager was
        // disposed.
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
     * OTT always counts as NORMAL; otherwise portrait is HALF and any other orientation FULL, read
     * fresh from resources on each use.
     */
    private val currentVideoScreen: VideoScreen
        get() = if (appVals.platform == ApplicationVals.Platform.OTT) VideoScreen.NORMAL
        else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) VideoScreen.HALF
        else VideoScreen.FULL

    //adcontext
    fun dispose() {
        // Both flags are set, so a later begin() only calls timeToPlay() and the watchdog stops
        // rescheduling.
        hasStarted = true
        hasRolled = true
        fwContext.dispose()
    }

    fun visitAd() {
        // Sends the click to the first ad instance's renderer, the path left for clicks once click
        // detection is switched off.
        currSlot?.adInstances?.firstOrNull()?.rendererController?.processEvent(fwConstants.EVENT_AD_CLICK())
    }

    private fun setVideoState(videoState: Int, videoStateStr: String) {
        // States sent before the break has ended are dropped, not queued.
        if (hasRolled) {
            eventBus.post(DebugHelper.MessageEvent("Freewheel " + videoStateStr))
            fwContext.setVideoState(videoState)
        }
    }

    fun onResume() {
        setActivityState(fwConstants.ACTIVITY_STATE_RESUME(), "ACTIVITY_STATE_RESUME")
    }

    fun onStart() {
        setActivityState(fwConstants.ACTIVITY_STATE_START(), "ACTIVITY_STATE_START")
    }

    fun onStop() {
        setActivityState(fwConstants.ACTIVITY_STATE_PAUSE(), "ACTIVITY_STATE_PAUSE")
        // The current slot is paused between the pause and stop activity states.
        pause()
        setActivityState(fwConstants.ACTIVITY_STATE_STOP(), "ACTIVITY_STATE_STOP")
    }

    fun onDestroy() {
        setActivityState(fwConstants.ACTIVITY_STATE_DESTROY(), "ACTIVITY_STATE_DESTROY")
    }

    private fun setActivityState(activityState: Int, activityStateStr: String) {
        // Unlike video states, activity states are always forwarded.
        eventBus.post(DebugHelper.MessageEvent("Freewheel $activityStateStr"))
        fwContext.setActivityState(activityState)
    }

    /**
     * Assigned in the init block, which runs before either constructor's body. The event listeners
     * only read it when events fire, after construction has finished.
     */
    lateinit var adBufferRunnable: Runnable

    init {

        adBufferRunnable = object : Runnable {
            override fun run() {
                // When playback has stopped or the break has ended, the runnable returns without
                // reposting, which ends the chain.
                if (isPlaying && !hasRolled) {
                    // An exact match with the last poll counts as a stall; any movement resets the
                    // count.
                    if (currSlot != null && currSlot!!.playheadTime == lastSlotPosition) {
                        bufferDelay++
                        if (bufferDelay > BUFFER_TIMEOUT) {
                            //somethings wrong here. reset the ad
                            lastSlotPosition = -1.0
                            // The stalled slot is stopped and the break ends, which hands control
                            // to the main video.
                            currSlot?.stop()
                            end()
                        }
                    } else {
                        bufferDelay = 0
                    }

                    // Reposted even right after end(); that next run sees hasRolled and stops.
                    container.postDelayed(this, 1000)
                    // Recorded after scheduling; with no slot 0.0 is stored, so the next poll
                    // compares against zero.
                    lastSlotPosition = if (currSlot != null) currSlot!!.playheadTime else 0.0
                }
            }
        }
    }
}
