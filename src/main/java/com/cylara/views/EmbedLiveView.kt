/*
 * Hosts a live linear stream in a FrameLayout through the shared StreamSentryClient, drives the
 * embedded media controller and republishes player events as a Flow. loadVideo builds a numbered
 * VideoInfo copy and prepares the player container, then playVideo subscribes to the shared event
 * observer and starts playback. Observer callbacks update the loading overlay, buffering state,
 * audio focus and error UI, and each then passes its event through tryEmitEvent, which filters by
 * eventSettings. setMode keeps the previous display mode in lastMode, so that a later STARTED
 * progress event can leave Error mode. stopVideo resets the stream count, the load flag and the ad
 * mode.
 */
package com.cylara.views

import android.content.Context
import android.net.NetworkInfo
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.content.edit
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import com.cylara.R
import com.cylara.activities.embedlivevideo.EmbedVideoState
import com.cylara.activities.embedlivevideo.VideoDisplayMode
import com.cylara.analytics.AnalyticsSearchTerm
import com.cylara.analytics.VideoInitiate
import com.cylara.auth.AuthZErrorDialogue
import com.cylara.databinding.EmbedPlayerBinding
import com.cylara.injection.AppModule
import com.cylara.model.structures.VideoInfo
import com.cylara.utils.doOnGlobalLayout
import com.cylara.video.StreamSentryClient
import com.cylara.video.VideoPlayerAudioFocusFactory
import com.cylara.views.PlayerControllerActions.DisplayMode
import com.cylara.views.streamsentry.observers.AdEventPayload
import com.cylara.views.streamsentry.observers.ErrorPayload
import com.cylara.views.streamsentry.observers.ErrorSeverety
import com.cylara.views.streamsentry.observers.ErrorType
import com.cylara.views.streamsentry.observers.PlaybackPayload
import com.cylara.views.streamsentry.observers.PlaybackProgressPayload
import com.cylara.views.streamsentry.observers.StreamSentryEventObserverImpl
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.sky.core.player.addon.common.ads.FriendlyObstructionView
import com.sky.core.player.addon.common.ads.ObstructionViewPurposeType
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * JvmOverloads provides the one-, two- and three-argument constructors that Android uses when
 * inflating the view from XML.
 */
class EmbedLiveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
    PlayerControllerActions {

    private var audioFocus: VideoPlayerAudioFocusFactory.AudioFocus? = null
    /**
     * Set to true only in playVideo after playback starts with a non-null videoInfo, and reset to
     * false in stopVideo.
     */
    var isLoaded = false
    /**
     * Holds the mode that was active before the last real change in setMode; onStarted uses it to
     * leave Error mode and then clears it.
     */
    private var lastMode: DisplayMode? = null
    /**
     * Pre-incremented for each loadVideo, so the first load after construction or stopVideo is
     * numbered 1 and the next is numbered 2.
     */
    private var streamsCount: Int = 0
    /**
     * Stores the copy built in setupVideoView, not the caller's object; restoreVideo and
     * getPlayingVideoInfo read this copy.
     */
    private var videoInfo: VideoInfo.Linear? = null
    /**
     * Updated by every ad event; while it is LIVE_AD_BREAK, losing audio focus does not pause
     * playback.
     */
    var adPlayingMode = NBCMediaController.Mode.LIVE
    private var mode: DisplayMode = DisplayMode.Overlay
    private val ssPlayer = StreamSentryClient

    /**
     * The controller is registered as a friendly obstruction only on the first access, because the
     * lazy block runs once.
     */
    val mediaController by lazy {
        binding.videoController.also { controller ->
            ssPlayer.addOrReplaceFriendlyObstructionView(
                FriendlyObstructionView(
                    controller,
                    ObstructionViewPurposeType.OTHER,
                    "mediaController"
                )
            )
        }
    }

    /**
     * As with mediaController, the loading overlay is registered as an obstruction on first
     * access.
     */
    private val liveVideoLoading by lazy {
        binding.liveVideoLoading.root.also {
            ssPlayer.addOrReplaceFriendlyObstructionView(
                FriendlyObstructionView(
                    it,
                    ObstructionViewPurposeType.OTHER,
                    "liveVideoLoading"
                )
            )
        }
    }

    /**
     * Inflating with attachToParent true adds the layout as a child of this view. The init block
     * touches binding, so this happens during construction. LazyThreadSafetyMode.NONE skips
     * synchronization.
     */
    private val binding: EmbedPlayerBinding by lazy(LazyThreadSafetyMode.NONE) {
        EmbedPlayerBinding.inflate(
            LayoutInflater.from(context),
            this, true
        )
    }

    /**
     * With the default setting only error events reach playerEvents until setEventSettings changes
     * it.
     */
    private var eventSettings = EventSettings.WITHOUT_EVENTS
    /**
     * The observer is a shared instance, which is why setSubscribers clears its subscriptions
     * before adding new ones.
     */
    private val eventObserver = StreamSentryEventObserverImpl.sharedInstance()
    /**
     * With replay 1 and DROP_OLDEST, tryEmit never suspends or fails, and a new collector at once
     * receives the latest event.
     */
    private val _playerEvents = MutableSharedFlow<PlayerEvents>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Consecutive equal events are dropped, so repeated identical progress events reach collectors
     * once.
     */
    val playerEvents: Flow<PlayerEvents> = _playerEvents.asSharedFlow().distinctUntilChanged()

    init {
        // The negated current caption state is saved before the flag is flipped, so the stored
        // value matches the new state. The PLAYING handler reads it back.
        binding.videoController.setCCToggleClick {
            AppModule.sharedPreferences.edit {
                putBoolean("VideoCaptionsEnabled", !ssPlayer.isCCEnabled())
            }
            ssPlayer.setCCEnabled(!ssPlayer.isCCEnabled())
        }
    }

    /**
     * Keeps the player window in step with the embed state: 16:9 in fullscreen, else filling the
     * tile.
     */
    fun setContentState(state: EmbedVideoState) {
        resizePlayerWindow(state.displayMode == VideoDisplayMode.FULLSCREEN)
    }

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        binding.pipVideoContainer.setViewTreeLifecycleOwner(lifecycleOwner)
    }

    /**
     * WITH_EVENTS forwards every event. WITHOUT_EVENTS forwards only ErrorEvent and silently drops
     * the rest.
     */
    private fun tryEmitEvent(event: PlayerEvents) {
        when(eventSettings){
            EventSettings.WITH_EVENTS ->  _playerEvents.tryEmit(event)
            EventSettings.WITHOUT_EVENTS -> {
                when(event){
                    is PlayerEvents.ErrorEvent -> _playerEvents.tryEmit(event)
                    else -> Unit
                }
            }
        }
    }

    private fun setSubscribers(){
        // Clearing first keeps repeated playVideo or restoreVideo calls from stacking duplicate
        // callbacks.
        unsubscribeFromPlayerEvents()
        eventObserver.subscribeToAdEvents { recieveAdEvent(it) }
        eventObserver.subscribeToPlaybackProgressEvents{ receivePlaybackProgressEvent(it)  }
        eventObserver.subscribeToErrorEvents{ receiveErrorEvent(it) }
        eventObserver.subscribeToPlaybackEvents{ receivePlaybackEvent(it) }
    }


   internal fun recieveAdEvent(payload: AdEventPayload){
        // The ad payload's mode drives both the stored adPlayingMode and the controller's display
        // before the event is emitted.
        adPlayingMode = payload.mode
        mediaController.setMode(adPlayingMode)
        tryEmitEvent(PlayerEvents.AdEvent(payload))
    }

   internal fun receivePlaybackProgressEvent(payload: PlaybackProgressPayload){
        when (payload) {
            // IDLE is neither acted on nor emitted.
            PlaybackProgressPayload.IDLE -> Unit
            PlaybackProgressPayload.BUFFERING -> onBuffering()
            PlaybackProgressPayload.STARTED -> onStarted()
        }
    }


   internal fun receiveErrorEvent(payload: ErrorPayload){
        // Any error hides the loading overlay, whatever its severity.
        liveVideoLoading.isVisible = false

        val netInfo = AppModule.connectivityHelper.getActiveNetworkInfo(AppModule.context)
        // Priority errors always show a toast. Of the remaining errors, only the AuthZ context
        // failure gets UI: a dialog when a network is active, otherwise the no-connection toast.
        if (payload.isPriorityError()) {
            showErrorToast(netInfo)
        } else when (payload.errorEvent) {
            StreamSentryShared.SSErrorObserver.StreamSentryErrorContextValidateAuthZ -> {
                if (netInfo != null) {
                    AuthZErrorDialogue.show(context)
                } else showErrorToast(null)
            }
            else -> Unit
        }
        // Errors are emitted whatever eventSettings is, because tryEmitEvent always forwards
        // ErrorEvent.
        tryEmitEvent(PlayerEvents.ErrorEvent(payload))
    }

    /**
     * A null network info selects the no-connection message; any other value selects the general
     * playback failure message.
     */
    private fun showErrorToast(netInfo: NetworkInfo?) {
        Toast.makeText(
            AppModule.context,
            AppModule.context.getString(
                if (netInfo == null) R.string.network_failure_video_no_conn
                else R.string.network_failure_video
            ),
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * An error counts as priority only if it is FATAL and not one of the three auth errors. For
     * example, FATAL with StreamSentryErrorAuthorization returns false, so it shows no toast and,
     * not being the AuthZ context error, no dialog either.
     */
    private fun ErrorPayload.isPriorityError(): Boolean {
        if (severety != ErrorSeverety.FATAL) return false
        return errorEvent !in listOf(
            StreamSentryShared.SSErrorObserver.StreamSentryErrorAuthentication,
            StreamSentryShared.SSErrorObserver.StreamSentryErrorContextValidateAuthZ,
            StreamSentryShared.SSErrorObserver.StreamSentryErrorAuthorization,
        )
    }
   internal fun receivePlaybackEvent(payload: PlaybackPayload){
        // The overlay is shown only for LOADING and READY; every other state, including PLAYING,
        // hides it.
        liveVideoLoading.isVisible =
            payload == PlaybackPayload.LOADING || payload == PlaybackPayload.READY

        when (payload) {
            PlaybackPayload.PLAYING -> {
                // Captions are restored from the preference written by the CC toggle each time
                // playback starts.
                ssPlayer.setCCEnabled(AppModule.sharedPreferences.getBoolean(
                    "VideoCaptionsEnabled", false
                ))
                // The previous focus handle is abandoned before a new one is requested, so
                // repeated PLAYING events leave only one handle.
                audioFocus?.abandon()
                audioFocus = VideoPlayerAudioFocusFactory.create(
                    onAudioFocusLoss = {
                        if (!ssPlayer.isPaused() && adPlayingMode != NBCMediaController.Mode.LIVE_AD_BREAK) mediaController.listener?.onPause(false)
                    },
                    onAudioFocusGained = {
                        mediaController.listener?.onPlay()
                    }
                )
                mediaController.setBuffering(false)
            }
            PlaybackPayload.PAUSED -> {
                mediaController.setBuffering(false)
            }

            // Releasing focus and clearing the handle means a later PLAYING starts from no handle.
            PlaybackPayload.STOPPED -> {
                audioFocus?.abandon()
                audioFocus = null
                mediaController.setBuffering(false)
                val netInfo = AppModule.connectivityHelper.getActiveNetworkInfo(AppModule.context)
                // A stop with no active network is reported as a synthetic error. FATAL plus
                // StreamSentryErrorVideoPlayback is a priority error, and the null network info
                // selects the no-connection toast.
                if (netInfo == null)
                    receiveErrorEvent(
                        ErrorPayload(
                            ErrorSeverety.FATAL,
                            ErrorType.GENERIC,
                            StreamSentryShared.SSErrorObserver.StreamSentryErrorVideoPlayback
                        )
                    )
            }
            PlaybackPayload.LOADING -> {
                mediaController.setBuffering(true)
                // The controller is shown during loading except in Embed mode, where setMode keeps
                // it hidden.
                if (mode !is DisplayMode.Embed) mediaController.show()
            }
            PlaybackPayload.READY -> {
                mediaController.setBuffering(true)
                if (mode !is DisplayMode.Embed) mediaController.show()
            }
            else -> Unit
        }
        tryEmitEvent(PlayerEvents.PlaybackEvent(payload))
    }

    private fun onBuffering() {
        tryEmitEvent(PlayerEvents.PlaybackProgressEvent(PlaybackProgressPayload.BUFFERING))
    }

    /**
     * Only when the view is in Error mode and a previous mode exists does playback starting
     * restore that mode. setMode then records Error in lastMode, which the next line clears.
     */
    private fun onStarted() {
        lastMode?.let {
            if (mode == DisplayMode.Error) {
                setMode(it)
                lastMode = null
            }
        }
        tryEmitEvent(PlayerEvents.PlaybackProgressEvent(PlaybackProgressPayload.STARTED))
    }

    fun addOrReplaceFriendlyView(view : FriendlyObstructionView) {
        ssPlayer.addOrReplaceFriendlyObstructionView(view)
    }

    /**
     * Waits for a layout pass so the container width is measured. For example, a width of 1080 in
     * fullscreen gives a height of 1080 * 9 / 16 = 607 after integer division. Otherwise the
     * height fills the parent.
     */
    fun resizePlayerWindow(isFullscreen: Boolean = false) {
        val pipContainer = binding.pipVideoContainer
        pipContainer.doOnGlobalLayout {
            val width = pipContainer.width
            // 16:9 height in fullscreen
            val height = if (isFullscreen) width * 9 / 16 else ViewGroup.LayoutParams.MATCH_PARENT
            pipContainer.updateLayoutParams {
                this.height = height
            }

            pipContainer.children.forEach {
                // Each child's layout params are replaced after its own layout pass, so the player
                // surface fills the resized container.
                it.doOnGlobalLayout {
                    it.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            }
        }
    }

    override fun setMode(mode: DisplayMode){
        // lastMode changes only on a real mode switch, so setting the same mode twice keeps the
        // older value.
        if (this.mode != mode) lastMode = this.mode
        this.mode = mode
        // The error overlay is visible exactly while the mode is Error.
        binding.liveVideoError.root.isVisible = mode is DisplayMode.Error
        when (mode) {
            is DisplayMode.Embed -> {
                mediaController.hide(false)
            }
            is DisplayMode.Overlay -> {
            }
            is DisplayMode.Error -> {
                mediaController.hide(true)
            }
        }
    }

    private fun setupVideoView(video: VideoInfo.Linear) {
        // The caller's video is copied with the next stream number.
        // AnalyticsSearchTerm.getAndReset supplies the search term, so later loads do not reuse
        // it.
        videoInfo = video.copy(
            continuousStreams = ++streamsCount,
            searchTerm = AnalyticsSearchTerm.getAndReset()
        )

        val appConfig = AppModule.modelStore.appConfig
        val url =
            appConfig.liveVideoStream?.urlList?.firstOrNull()
                ?: AppModule.context.getString(R.string.live_video_link)
        val shareUrl = "https://" + url
        mediaController.setShareContents(video.title, shareUrl, video.adobeMap)
        binding.pipVideoContainer.apply {
            // Old children are removed before the player view is attached, so reloading does not
            // stack player surfaces.
            removeAllViews()
            ssPlayer.setPlayerView(this)
            contentDescription =
                context.getString(R.string.accessibility_label_video) + " " + videoInfo?.title
            isVisible = true
        }
        // A tap runs the Embed action, toggles the controller in Overlay mode, or restarts the
        // stream from Error mode.
        setOnClickListener {
            when (mode) {
                is DisplayMode.Embed -> {
                    (mode as DisplayMode.Embed).action()
                }
                is DisplayMode.Overlay -> {
                    mediaController.toggleVisibility()
                }
                is DisplayMode.Error -> restoreVideo()

            }
        }
    }

    override fun loadVideo(video: VideoInfo.Linear) {
        setupVideoView(video)
        // When the video specifies no initiate value, MANUAL is used.
        playVideo(video.initiate ?: VideoInitiate.MANUAL)
    }

    override fun unsubscribeFromPlayerEvents(){
        eventObserver.unsubscribeFromAll()
    }

    override fun playVideo(initiate: VideoInitiate) {
        // Does nothing until loadVideo has set videoInfo, so isLoaded stays false in that case.
        videoInfo?.let {
            val linear = it.copy(initiate = initiate)
            setSubscribers()
            ssPlayer.playVideo(linear)
            // The controller's play state is read from the client right after the play call.
            mediaController.setPlaying(!ssPlayer.isPaused())
            AppModule.eventBus.post(LiveVideoPlaybackEvent.Play)
            isLoaded = true
        }
    }

    override fun resumeVideo() {
        ssPlayer.resume()
        AppModule.eventBus.post(VideoPipView.PlayEvent(false, PipView.PipViewTag.LINEAR))
    }
    override fun pauseVideo() {
        ssPlayer.pause()
        AppModule.eventBus.post(VideoPipView.PauseEvent(false))
    }

    override fun restoreVideo() {
        // Replays the stored copy with its existing initiate value and stream number; nothing is
        // incremented.
        if(videoInfo == null) return
        setSubscribers()
        ssPlayer.playVideo(videoInfo!!)
    }

    override fun stopVideo() {
        // The pause event is posted before the client is stopped. The ad mode then returns to LIVE
        // so the controller leaves any ad display.
        streamsCount = 0
        this.isLoaded = false
        pauseVideo()
        ssPlayer.stop()
        adPlayingMode = NBCMediaController.Mode.LIVE
        mediaController.setMode(adPlayingMode)
    }

    override fun mute() {
        ssPlayer.mute()
    }

    override fun unMute() {
        ssPlayer.unMute()
    }

    override fun setControllerListener(listener: NBCMediaController.Listener) {
        mediaController.listener = listener
    }

    override fun getPlayingVideoInfo(): VideoInfo.Linear? {
        return videoInfo
    }

    /**
     * Applies only to events emitted from now on; the event already held for replay stays.
     */
    override fun setEventSettings(eventSettings: EventSettings) {
        this.eventSettings = eventSettings
    }
}
