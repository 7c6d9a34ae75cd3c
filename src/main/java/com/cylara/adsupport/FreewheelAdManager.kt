/*
 * Requests and plays pre-roll video ads through the FreeWheel SDK ahead of a short-form video, and
 * reports ad progress to a Listener and to analytics trackers. The constructor builds a single ad
 * request configuration and registers SDK event handlers. begin submits the request, and the
 * request-complete handler queues the pre-roll slots. Each slot-ended event plays the next queued
 * slot until none remain, and then end hands control back through timeToPlay. The event handlers,
 * a one-second buffering watchdog posted on the container, and the pause, resume and lifecycle
 * methods all share the flags isPlaying, hasRolled, bufferDelay and currSlot.
 */
package com.cylara.adsupport

import android.app.Activity
import android.widget.FrameLayout
import com.ixdenor.analytics.mobile.nbx.FWTrackerManager
import com.cylara.R
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.CCPAString
import com.cylara.analytics.ComscoreComponent
import com.cylara.analytics.MediaPlayerAnalytics
import com.cylara.analytics.Privacy
import com.cylara.config.AppValues
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.VideoInfo
import com.cylara.utils.DebugHelper
import com.cylara.utils.DeviceInfoUtils
import com.cylara.utils.UserConfigs
import com.cylara.video.VideoPlayerAudioFocusFactory
import tv.freewheel.ad.AdContext
import tv.freewheel.ad.interfaces.IAdContext
import tv.freewheel.ad.interfaces.IAdManager
import tv.freewheel.ad.interfaces.IConstants
import tv.freewheel.ad.interfaces.IEvent
import tv.freewheel.ad.interfaces.ISlot
import tv.freewheel.ad.request.config.AdRequestConfiguration
import tv.freewheel.ad.request.config.CapabilityConfiguration
import tv.freewheel.ad.request.config.KeyValueConfiguration
import tv.freewheel.ad.request.config.SiteSectionConfiguration
import tv.freewheel.ad.request.config.TemporalSlotConfiguration
import tv.freewheel.ad.request.config.VideoAssetConfiguration
import tv.freewheel.extension.ExtensionManager

/**
 * The constructor casts the container's context to Activity, so the container must be hosted
 * directly by an Activity.
 */
class FreewheelAdManager(
    val targetingMap: Map<String, String>,
    private val configData: ConfigData,
    private val container: FrameLayout,
    private val listener: Listener,
    private val videoAnalytics: MediaPlayerAnalytics,
    private val videoInfo: VideoInfo.ShortForm,
    private val playerHeight: Int,
    private val playerWidth: Int
) {

    /**
     * Callbacks arrive roughly in this order: onPrepared when the request succeeds, onStart with
     * the slot length in milliseconds, onPause and onResume as the ad toggles, and onEnd after
     * every slot. timeToPlay comes once no ad remains or loading failed.
     */
    interface Listener {
        fun onPrepared()
        fun timeToPlay()
        fun onPause()
        fun onResume()
        fun onEnd()
        fun onStart(adDuration: Long)
    }

    private val COMSCORE_PLATFORM = "android"
    private val COMSCORE_IMPL_TYPE = "a"
    private val COMSCORE_NONE = "none"
    private val NIELSEN_PLATFORM = "MBL"
    /**
     * Passed to submitRequestWithConfiguration as the request timeout.
     */
    private val AD_LOADING_TIMEOUT = 5.0
    /**
     * Counts consecutive watchdog ticks in which the playhead did not move. While it is nonzero,
     * pause and resume are ignored.
     */
    private var bufferDelay = 0
    private var lastSlotPosition = 0.0
    /**
     * The slot is stopped once bufferDelay exceeds this. That happens on the 11th consecutive
     * stalled one-second tick, about eleven seconds.
     */
    private val BUFFER_TIMEOUT = 10.0

    /**
     * Set when the request completes and cleared by end. It gates onStart and the ad-start
     * analytics in the slot-started handler.
     */
    private var hasLoadedPreroll = false
    var hasStarted = false
        private set
    var isPlaying = false
        private set
    /**
     * Becomes true in end or dispose. It stops the watchdog and enables forwarding of main-video
     * state to the ad context.
     */
    var hasRolled = false
        private set
    /**
     * The slot being played. It is null before the first pre-roll and after end, and
     * hasActiveSlot, progressMillis and durationMillis read it.
     */
    private var currSlot: ISlot? = null
    /**
     * True between slot-started and slot-ended events. Pause analytics are sent only while it is
     * true.
     */
    private var started = false
    private var audioFocus: VideoPlayerAudioFocusFactory.AudioFocus? = null
    private val eventTracker: AnalyticsEventTracker = AppModule.eventTracker
    private val fwContext: IAdContext
    /**
     * A queue of pre-roll slots filled from the request result; playNextPreroll consumes it from
     * the front.
     */
    private var pendingPrerollSlots: MutableList<ISlot?> = ArrayList<ISlot?>()
    private val fwConstants: IConstants
    private val adRequestConfig: AdRequestConfiguration
    private lateinit var adBufferRunnable: Runnable

    /**
     * Chooses the nielsen_device_group value from the isLargeLayout boolean resource.
     */
    private fun getNielsenDeviceGroup(): String {
        return if (AppModule.context.resources.getBoolean(R.bool.isLargeLayout)) "TAB" else "PHN"
    }

    /**
     * For example, latitude 40.5 and longitude -3.25 give "40.5,-3.25". The ltlg key is added
     * either way.
     */
    private fun getLtlg(): String {
        return if (UserConfigs.isLatLongValid) {
            "${UserConfigs.latitude},${UserConfigs.longitude}"
        } else ""
    }

    init {
        val ad = getAdManager()
        fwContext = ad.newContext()
        pendingPrerollSlots = mutableListOf()

        ExtensionManager.registerExtension("FWTrackerManager", FWTrackerManager::class.java)
        fwContext.loadExtension("FWTrackerManager")
        fwConstants = fwContext.constants

        // Stops the slot when the playhead has not moved for too long while playing
        adBufferRunnable = Runnable {
            if (isPlaying && !hasRolled) {
                // Example: if the playhead reads 4.0 on two ticks in a row, bufferDelay goes from
                // 0 to 1, and the first moving tick resets it to 0.
                if (currSlot?.playheadTime == lastSlotPosition) {
                    bufferDelay++
                    if (bufferDelay > BUFFER_TIMEOUT) {
                        lastSlotPosition = 0.0
                        currSlot?.stop()
                        end()
                    }
                } else {
                    bufferDelay = 0
                }
                // Reschedules itself every second until pause, end or dispose clears isPlaying or
                // sets hasRolled. The position is recorded after posting, and the next tick
                // compares against it.
                container.postDelayed(adBufferRunnable, 1000)
                lastSlotPosition = currSlot?.playheadTime ?: 0.0
            }
        }

        val requestConfig = AdRequestConfiguration(configData.serverUrl, configData.androidPlayerProfile)

        val siteSectionConfiguration = SiteSectionConfiguration(videoInfo.freewheelSection, IConstants.IdType.CUSTOM)
        // A missing network ID falls back to 0.
        siteSectionConfiguration.networkId = configData.siteSectionNetworkID ?: 0
        configData.siteSectionFallbackID?.let { siteSectionConfiguration.fallbackId = it.toString() }
        requestConfig.siteSectionConfiguration = siteSectionConfiguration

        // The asset duration comes from parseDuration, and a missing file name becomes an empty
        // ID.
        val videoAssetConfiguration = VideoAssetConfiguration(
            videoInfo.fileName ?: "",
            IConstants.IdType.CUSTOM,
            parseDuration(videoInfo.videoDuration),
            IConstants.VideoAssetDurationType.EXACT,
            IConstants.VideoAssetAutoPlayType.ATTENDED
        )
        videoAssetConfiguration.networkId = configData.videoAssetNetworkID ?: 0
        configData.assetFallbackID?.let { videoAssetConfiguration.fallbackId = it.toString() }
        requestConfig.videoAssetConfiguration = videoAssetConfiguration

        // Targeting entries are added first, in the map's iteration order, followed by the fixed
        // keys below.
        for (entry in targetingMap.entries) {
            requestConfig.addKeyValueConfiguration(KeyValueConfiguration(entry.key, entry.value))
        }
        requestConfig.addKeyValueConfiguration(KeyValueConfiguration("_fw_did_google_advertising_id", configData.deviceAdvertisingId))
        requestConfig.addKeyValueConfiguration(KeyValueConfiguration("ltlg", getLtlg()))
        requestConfig.addKeyValueConfiguration(KeyValueConfiguration("_fw_h_user_agent", DeviceInfoUtils.getUserAgent()))
        requestConfig.addKeyValueConfiguration(KeyValueConfiguration("_fw_app_bundle", AppModule.context.packageName))
        requestConfig.addKeyValueConfiguration(KeyValueConfiguration("_fw_nielsen_app_id", AppValues.freewheelNielsenAppId))
        requestConfig.addKeyValueConfiguration(KeyValueConfiguration("nielsen_platform", NIELSEN_PLATFORM))
        requestConfig.addKeyValueConfiguration(KeyValueConfiguration("nielsen_device_group", getNielsenDeviceGroup()))
        requestConfig.addKeyValueConfiguration(KeyValueConfiguration("_fw_player_height", playerHeight.toString()))
        requestConfig.addKeyValueConfiguration(KeyValueConfiguration("_fw_player_width", playerWidth.toString()))

        // This value has three states. Null adds neither _fw_is_lat nor the four comscore keys.
        // False sends the real device name and advertising ID. True sends "none" for all four.
        val limitAdTracking = AppModule.adIdHelper.limitAdTracking

        if (limitAdTracking != null) {
            requestConfig.addKeyValueConfiguration(KeyValueConfiguration("_fw_is_lat", toFWLimitAdTracking(limitAdTracking)))

            if (!limitAdTracking) {
                requestConfig.addKeyValueConfiguration(KeyValueConfiguration("comscore_device", DeviceInfoUtils.getDeviceName()))
                requestConfig.addKeyValueConfiguration(KeyValueConfiguration("comscore_did_x", configData.deviceAdvertisingId))
                requestConfig.addKeyValueConfiguration(KeyValueConfiguration("comscore_platform", COMSCORE_PLATFORM))
                requestConfig.addKeyValueConfiguration(KeyValueConfiguration("comscore_impl_type", COMSCORE_IMPL_TYPE))
            } else {
                requestConfig.addKeyValueConfiguration(KeyValueConfiguration("comscore_device", COMSCORE_NONE))
                requestConfig.addKeyValueConfiguration(KeyValueConfiguration("comscore_did_x", COMSCORE_NONE))
                requestConfig.addKeyValueConfiguration(KeyValueConfiguration("comscore_platform", COMSCORE_NONE))
                requestConfig.addKeyValueConfiguration(KeyValueConfiguration("comscore_impl_type", COMSCORE_NONE))
            }
        }

        requestConfig.addCapabilityConfiguration(CapabilityConfiguration("requiresAdvancedCallbackUrls", IConstants.CapabilityStatus.ON))

        // The CCPA string is added only when valid and gpp only when non-null. gpp_sid has
        // underscores replaced with commas, so "7_8" becomes "7,8".
        if (CCPAString.isValid) {
            requestConfig.addKeyValueConfiguration(KeyValueConfiguration("_fw_us_privacy", CCPAString.value))
        }

        Privacy.gpp?.let {
            requestConfig.addKeyValueConfiguration(KeyValueConfiguration("gpp", it))
        }
        Privacy.gppSid?.replace("_", ",")?.let {
            requestConfig.addKeyValueConfiguration(KeyValueConfiguration("gpp_sid", it))
        }

        requestConfig.addKeyValueConfiguration(KeyValueConfiguration("_fw_vcid2", AppModule.userIdUtils.userId))
        requestConfig.addKeyValueConfiguration(KeyValueConfiguration("vip", UserConfigs.ip))

        // Only one temporal slot is requested: a pre-roll at time position 0.0 with custom ID
        // "pre_slot".
        requestConfig.addSlotConfiguration(
            TemporalSlotConfiguration(
                "pre_slot",
                fwConstants.ADUNIT_PREROLL(),
                0.0
            )
        )
        this.adRequestConfig = requestConfig

        NBCLog.d("FREEWHEEL", "Targeting section : ${videoInfo.freewheelSection}")

        // Register the Activity and video view as the current activity and base component in fw context.
        fwContext.setActivity(container.context as Activity)
        fwContext.registerVideoDisplayBase(container)
        // Disable the SDK's click detection.
        fwContext.setParameter(
            fwConstants.PARAMETER_CLICK_DETECTION(), "false",
            IConstants.ParameterLevel.OVERRIDE
        )

        // The pause handler releases audio focus and stops the watchdog. It tracks a pause only if
        // a slot has started, then notifies the listener.
        fwContext.addEventListener(
            fwConstants.EVENT_AD_PAUSE(),
        ) { _: IEvent ->
            NBCLog.d("FREEWHEEL", "EVENT AD PAUSED")
            audioFocus?.abandon()
            isPlaying = false
            container.removeCallbacks(adBufferRunnable)

            val slot = currSlot
            if (started) {
                eventTracker.trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.PAUSE, slot?.playheadTime?.toLong() ?: 0)
                eventTracker.trackActionClipAdPause(videoInfo, videoAnalytics.mediaScreen)
            }
            listener.onPause()
        }

        // If there is no current slot or its duration is not positive, end runs at once. Otherwise
        // the ended slot is looked up by its custom ID, and a pre-roll advances the queue.
        // playNextPreroll calls end itself when the queue is empty. onEnd is called in every case,
        // after any timeToPlay from end.
        fwContext.addEventListener(
            fwConstants.EVENT_SLOT_ENDED(),
        ) { event ->
            started = false
            audioFocus?.abandon()
            NBCLog.d("FREEWHEEL", "EVENT SLOT ENDED")
            for ((key, value) in event.data.entries)
                NBCLog.d("FREEWHEEL", "$key: $value")
            val slot = this.currSlot
            NBCLog.d("FREEWHEEL", "currslot duration: ${slot?.totalDuration}")
            if (slot == null || !(slot.totalDuration > 0)) {
                end()
            } else {
                val slotMap = event.data
                val slotId = slotMap[fwConstants.INFO_KEY_SLOT_CUSTOM_ID()] as String
                val adSlot: ISlot = fwContext.getSlotByCustomId(slotId)
                val timeClass = adSlot.slotTimePositionClass
                if (timeClass == IConstants.TimePositionClass.PREROLL) {
                    playNextPreroll()
                }
            }
            this.listener.onEnd()
        }

        // The resume handler takes fresh audio focus, and losing focus pauses the ad while it
        // plays. It also restarts the watchdog and tracks a play at the current playhead.
        fwContext.addEventListener(
            fwConstants.EVENT_AD_RESUME(),
        ) { _: IEvent? ->
            audioFocus = VideoPlayerAudioFocusFactory.create({
                if (isPlaying) {
                    pause()
                }
            })
            isPlaying = true
            container.post(adBufferRunnable)
            NBCLog.d("FREEWHEEL", "EVENT AD RESUME")
            this.listener.onResume()

            val slot = currSlot
            eventTracker.trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.PLAY, slot?.playheadTime?.toLong() ?: 0)
            eventTracker.trackActionClipAdPlay(videoInfo)
        }

        fwContext.addEventListener(
            fwConstants.EVENT_AD_STARTED(),
        ) { _: IEvent? ->
            NBCLog.d("FREEWHEEL", "EVENT AD STARTED")
        }

        // Marks the slot as started, takes audio focus and starts the watchdog. Listener and
        // analytics start calls are made only after the request has completed and the slot has a
        // positive duration.
        fwContext.addEventListener(
            fwConstants.EVENT_SLOT_STARTED(),
        ) { event ->
            started = true
            audioFocus = VideoPlayerAudioFocusFactory.create({
                if (isPlaying) {
                    pause()
                }
            })

            NBCLog.d("FREEWHEEL", "EVENT SLOT STARTED")
            for ((key, value) in event.data.entries)
                NBCLog.d("FREEWHEEL", "$key: $value")

            NBCLog.d("FREEWHEEL", "SLOT INFO: ${currSlot?.totalDuration}")

            this.isPlaying = true
            bufferDelay = 0
            container.removeCallbacks(adBufferRunnable)
            container.post(adBufferRunnable)

            val slot = currSlot
            if (hasLoadedPreroll && slot != null && slot.totalDuration > 0) {
                // Seconds are truncated before scaling, so a totalDuration of 15.5 gives 15000.
                listener.onStart(slot.totalDuration.toInt() * 1000L)

                // Reads the ccr_measurement parameter of the first creative of the first ad in the
                // response and converts it to a string.
                val freewheelExtensions = (fwContext as AdContext).adResponse.ads.firstOrNull()?.creatives?.firstOrNull()?.parameters?.get("ccr_measurement").toString()
                val duration = (slot.totalDuration.toInt() * 1000).toString()

                eventTracker.trackStreamingAnalyticsAd(videoInfo.comscore, duration, freewheelExtensions)
                trackOnClipStart()
            }
        }

        fwContext.addEventListener(
            fwConstants.EVENT_REQUEST_COMPLETE(),
        ) { event: IEvent ->
            NBCLog.d(
                "FREEWHEEL", "EVENT REQUEST COMPLETE MESSAGE: ${
                    event.data.entries.map {
                        "${it.key}: ${it.value} -- "
                    }
                }"
            )

            // Proceeds only when the event type matches and the success value's string parses as
            // true. Any other result calls end, so the main content can play.
            val message = event.type
            val success = event.data[fwConstants.INFO_KEY_SUCCESS()].toString()
            if (fwConstants.EVENT_REQUEST_COMPLETE() == message && success.toBoolean()) {
                handleAdManagerRequestComplete(fwContext)
            } else {
                end()
            }
        }

        fwContext.addEventListener(
            fwConstants.EVENT_REQUEST_INITIATED(),
        ) { event: IEvent ->
            NBCLog.d(
                "FREEWHEEL", "EVENT REQUEST INITIATED MESSAGE: ${
                    event.data.entries.map {
                        "${it.key}: ${it.value} -- "
                    }
                }"
            )
        }
    }

    /**
     * The network ID is set on the shared AppModule.adManager before the context is created. A
     * null ID becomes 0.
     */
    private fun getAdManager(): IAdManager {
        val adManager = AppModule.adManager
        adManager.setNetwork(configData.networkID ?: 0)
        return adManager
    }

    val hasActiveSlot: Boolean
        get() = currSlot != null

    /**
     * Can run more than once, and each call invokes timeToPlay. End analytics are sent only when a
     * slot was active, using its playhead truncated to whole seconds.
     */
    fun end() {
        container.removeCallbacks(adBufferRunnable)
        hasRolled = true
        hasLoadedPreroll = false
        isPlaying = false
        currSlot?.let {
            eventTracker.trackActionClipAdEnd(videoInfo)
            eventTracker.trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.END, it.playheadTime.toInt().toLong())
        }
        currSlot = null
        listener.timeToPlay()
    }

    fun trackOnClipStart() {
        // Falls back to an empty ad ID when the slot has no ad instances, and to a duration of 0.0
        // when there is no slot.
        val adId = currSlot?.adInstances?.getOrNull(0)?.adId?.toString() ?: ""
        eventTracker.trackActionClipAdStart(videoInfo, videoAnalytics.mediaScreen, adId, currSlot?.totalDuration ?: 0.0, 1L)
        eventTracker.trackActionClipAdPlay(videoInfo)
    }

    /**
     * Only the first call submits the request. Later calls, including any after dispose, go
     * straight to timeToPlay.
     */
    fun begin() {
        //after preroll all other preroll will hit else condition
        if (!hasStarted) {
            hasStarted = true
            fwContext.submitRequestWithConfiguration(adRequestConfig, AD_LOADING_TIMEOUT)
        } else {
            listener.timeToPlay()
        }
    }

    private fun handleAdManagerRequestComplete(fwContext: IAdContext) {
        // onPrepared fires before the first slot plays. hasLoadedPreroll must be set before play
        // so that the slot-started handler reports the start.
        pendingPrerollSlots = fwContext.getSlotsByTimePositionClass(IConstants.TimePositionClass.PREROLL)
        listener.onPrepared()
        hasLoadedPreroll = true
        playNextPreroll()
    }

    /**
     * An empty queue ends the ad break. An exception from play is reported as non-fatal and also
     * ends it.
     */
    private fun playNextPreroll() {
        val slot = pendingPrerollSlots.removeFirstOrNull()
        if (slot != null) {
            currSlot = slot
            try {
                slot.play()
            } catch (e: Exception) {
                AppModule.crashManager.reportNonfatal(e, "playNextPreroll")
                end()
            }
        } else {
            end()
        }
    }

    /**
     * "01:02:03" gives 3 + 2*60 + 1*3600 = 3723.0. Any input without exactly three colon-separated
     * parts, such as "02:03", gives 0.0.
     */
    private fun parseDuration(duration: String?): Double {
        duration?.let {
            val time = it.split(":")
            if (time.size == 3) {
                return time[2].toDouble() + time[1].toDouble() * 60 + time[0].toDouble() * 60 * 60
            }
        }
        return 0.0
    }

    /**
     * Setting hasStarted makes later begin calls skip the request. Setting hasRolled makes the
     * watchdog stop on its next tick.
     */
    fun dispose() {
        hasStarted = true
        hasRolled = true
        isPlaying = false
        audioFocus?.abandon()
        audioFocus = null
        fwContext.dispose()
    }

    /**
     * Sends a click event to the first ad instance's renderer. This is the only click path,
     * because SDK click detection is switched off in the constructor.
     */
    fun visitAd() {
        currSlot?.adInstances?.firstOrNull()?.rendererController?.processEvent(fwConstants.EVENT_AD_CLICK())
    }

    fun pause() {
        // this prevents pausing prerolls in between play/pause main content and useless spamming when ad is buffering
        if (bufferDelay < 1) {
            currSlot?.pause()
        }
    }

    fun resume() {
        // this prevents playing prerolls in between play/pause main content and useless spamming when ad is buffering
        if (bufferDelay < 1) {
            currSlot?.resume()
        }
    }

    /**
     * Seconds are truncated before scaling, so a playhead of 12.7 gives 12000.
     */
    val progressMillis: Long get() = 1000L * (currSlot?.playheadTime ?: 0.0).toLong()
    val durationMillis: Long get() = 1000L * (currSlot?.totalDuration ?: 0.0).toLong()

    /**
     * Like the other main-video methods below, this does nothing until hasRolled is true.
     */
    fun mainVideoIsPlaying() {
        setVideoState(IConstants.VideoState.PLAYING, "VIDEO_STATE_PLAYING")
    }

    fun mainVideoIsPaused() {
        setVideoState(IConstants.VideoState.PAUSED, "VIDEO_STATE_PAUSED")
    }

    fun mainVideoIsComplete() {
        setVideoState(IConstants.VideoState.COMPLETED, "VIDEO_STATE_COMPLETED")
    }

    fun mainVideoIsStopped() {
        setVideoState(IConstants.VideoState.STOPPED, "VIDEO_STATE_STOPPED")
    }

    fun onResume() {
        setActivityState(IConstants.ActivityState.RESUMED, "ACTIVITY_STATE_RESUME")
    }

    fun onStart() {
        setActivityState(IConstants.ActivityState.STARTED, "ACTIVITY_STATE_START")
    }

    /**
     * On devices where isAmazonDevice is true, the ad context is told it is paused here. Other
     * devices get this in onStop.
     */
    fun onPause() {
        if (DeviceInfoUtils.isAmazonDevice) {
            setActivityState(IConstants.ActivityState.PAUSED, "ACTIVITY_STATE_PAUSE")
            pause()
        }
    }

    fun onStop() {
        // This runs the paused state and ad pause for the devices skipped by onPause, before the
        // stopped state is set.
        if (!DeviceInfoUtils.isAmazonDevice) {
            setActivityState(IConstants.ActivityState.PAUSED, "ACTIVITY_STATE_PAUSE");
            pause()
        }
        setActivityState(IConstants.ActivityState.STOPPED, "ACTIVITY_STATE_STOP")
    }

    fun onDestroy() {
        setActivityState(IConstants.ActivityState.DESTROYED, "ACTIVITY_STATE_DESTROY")
    }

    /**
     * Posts a debug message and forwards the state only after ads have rolled, so main-video
     * states never reach the context during the pre-roll.
     */
    private fun setVideoState(newState: IConstants.VideoState, eventMessage: String) {
        if (hasRolled) {
            AppModule.eventBus.post(DebugHelper.MessageEvent("Freewheel $eventMessage"))
            fwContext.setVideoState(newState)
        }
    }

    /**
     * Unlike setVideoState, this always posts the debug message and forwards the state.
     */
    private fun setActivityState(newState: IConstants.ActivityState, eventMessage: String) {
        AppModule.eventBus.post(DebugHelper.MessageEvent("Freewheel $eventMessage"))
        fwContext.setActivityState(newState)
    }

    /**
     * All fields are nullable. Null network IDs become 0 in the request configuration.
     */
    data class ConfigData(
        val serverUrl: String?,
        val networkID: Int?,
        val androidPlayerProfile: String?,
        val siteSectionNetworkID: Int?,
        val siteSectionFallbackID: Int?,
        val videoAssetNetworkID: Int?,
        val assetFallbackID: Int?,
        val deviceAdvertisingId: String?
    )

    companion object {
        /**
         * Produces the _fw_is_lat value: "1" when tracking is limited, "0" otherwise.
         */
        fun toFWLimitAdTracking(limitAdTracking: Boolean): String {
            return if (limitAdTracking) "1" else "0"
        }
    }
}
