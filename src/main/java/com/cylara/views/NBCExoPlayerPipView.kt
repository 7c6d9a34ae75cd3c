/*
 * Hosts a short-form video player that can float as a picture-in-picture, overlay or fullscreen
 * view, with a Freewheel ad view in front of the content. loadVideo must come first: it stores the
 * video, wires the ad view and controller, builds a fresh player and starts playback. The play and
 * pause paths first check whether the ad manager still has an unfinished ad, and only otherwise
 * drive the ExoPlayer, the media controller, audio focus and analytics together. Playback
 * positions are saved as per-video markers in seconds on pause, stop, close and video switch, and
 * the first time the player becomes ready the saved marker is used to seek.
 */
package com.cylara.views

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.AnalyticsSearchTerm
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.analytics.MediaScreen
import com.cylara.analytics.SurveyEventName
import com.cylara.analytics.SurveyEventValue
import com.cylara.analytics.SurveyManager
import com.cylara.analytics.VideoInitiate
import com.cylara.databinding.PipPlayerExoplayerBinding
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.instrumentation.enabledAndLogAndValue
import com.cylara.model.structures.Config
import com.cylara.model.structures.VideoInfo
import com.cylara.utils.NetworkUtils
import com.cylara.video.NBCExoPlayer
import com.cylara.video.NBCPlayerView
import com.cylara.video.VideoPlayerAudioFocusFactory
import com.cylara.video.captions.CaptionsHelper
import com.cylara.video.playbackmarker.PlaybackMarkerManager

import rx.android.schedulers.AndroidSchedulers

class NBCExoPlayerPipView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    override val isAnchorDynamic: Boolean = true
) : VideoPipView(context, attrs, defStyleAttr) {
    /**
     * Counts videos loaded since the last close, so continuousStreams is 1 for the first video and
     * 2 for the next one; close resets it to 0.
     */
    private var streamsCount = 0

    override val swipeDismissListener get() = swipeListener
    override val pipTag get() = PipView.PipViewTag.VOD

    /**
     * Set only by createVideoView, so getCurrentPosition and every playback method throw
     * UninitializedPropertyAccessException if called before onStart or loadVideo.
     */
    private lateinit var exoPlayer: NBCExoPlayer
    fun getCurrentPosition() = exoPlayer.currentPosition
    /**
     * Once true, ready events no longer seek to a saved marker; getSavedPlaybackMarker sets it
     * after seeking, and callers can set it through setRestored to skip restoring.
     */
    private var isRestored = false

    fun setRestored(isRestored: Boolean) {
        this.isRestored = isRestored
    }

    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        PipPlayerExoplayerBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * getVideoInfo reads the view's current video rather than the stored field, so analytics
     * always follow the latest loadVideo.
     */
    private val videoAnalytics = object : ExoplayerAnalytics(AppModule.eventTracker) {
        private var storedVideoInfo: VideoInfo.ShortForm? = null
        override var videoInfo: VideoInfo.ShortForm?
            get() = this@NBCExoPlayerPipView.videoInfo
            set(value) {
                storedVideoInfo = value
            }
        override val mediaScreen get() = when (mode) {
            PipView.Mode.PIP -> MediaScreen.PIP
            PipView.Mode.OVERLAY -> MediaScreen.NORMAL
            PipView.Mode.FULLSCREEN -> MediaScreen.FULL
            PipView.Mode.NONE -> MediaScreen.NORMAL
        }
    }

    init {
        with(binding) {
            videoController.setCCToggleClick {
                captionsHelper?.apply { toggleCaptions() }
            }
            // Caption size is picked again whenever the root's horizontal bounds move; changes to
            // height alone are ignored.
            root.addOnLayoutChangeListener { view, left, top, right, bottom, oLeft, oTop, oRight, oBottom ->
                // only react when the horizontal bounds of the root view changed
                if (right == oRight && left == oLeft) {
                    return@addOnLayoutChangeListener
                }
                // Small only when both sides are under the thresholds: on a 1080x2400 screen the
                // limits are 712.8 by 600 px, so a 640x360 window gets the small caption font and
                // a 1080x608 one does not.
                val isSmall = right - left < smallPlayerWidth && bottom - top < smallPlayerHeight
                captionText.setTextSize(
                    COMPLEX_UNIT_PX,
                    view.context.resources.getDimension(
                        if (isSmall) R.dimen.caption_font_size_small else R.dimen.caption_font_size
                    )
                )
            }
        }
    }

    /**
     * Recomputed on every read, from the maximum window bounds on API 30+ and from display metrics
     * below that.
     */
    private val smallPlayerWidth: Float
        get() = (if (Build.VERSION.SDK_INT >= 30) {
            val windowManager =
                context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.maximumWindowMetrics.bounds.width()
        } else {
            // Retrieve full screen width in api < 30
            context.resources.displayMetrics.widthPixels
        }) * .66f

    private val smallPlayerHeight: Float
        get() = (if (Build.VERSION.SDK_INT >= 30) {
            val windowManager =
                context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.maximumWindowMetrics.bounds.height()
        } else {
            // Retrieve full screen height in api < 30
            context.resources.displayMetrics.heightPixels
        }) * .25f
    private var captionsHelper: CaptionsHelper? = null

    private lateinit var mediaController: NBCMediaController

    private var videoSessionStarted = false

    private val mediaControllerListener = object : NBCMediaController.Listener {
        override fun getCurrentPosition(): Long = exoPlayer.currentPosition
        override fun getCurrentDuration(): Long = exoPlayer.duration
        override fun getCurrentBuffering(): Int = exoPlayer.bufferedPercentage

        override fun onPlay() = playVideo()

        override fun onPause(showControls: Boolean) = pauseVideo(showControls)
        override fun onStartSeek() {
            videoAnalytics.trackStartSeek()
        }

        override fun onSeek(position: Int) {
            videoAnalytics.trackSeek()
            exoPlayer.seekTo(position.toLong())
            mediaController.show()
        }
    }

    /**
     * A swipe dismissal closes the whole player through close().
     */
    private val swipeListener = SwipeDismissTouchListener(this, null, { _, _ -> close() })

    private var audioFocus: VideoPlayerAudioFocusFactory.AudioFocus? = null

    private var videoInfo: VideoInfo.ShortForm? = null

    private lateinit var adView: MobileFreewheelAdView

    /**
     * Creates a new player on every start, which makes it safe to run again after onStop released
     * the previous one; playVideo does nothing until loadVideo has set a video.
     */
    override fun onStart() {
        createVideoView()
        exoPlayer.initializeAndPrepare()
        videoAnalytics.exoplayer = exoPlayer
        playVideo(initiate = VideoInitiate.AUTO)

        if (isPip()) {
            binding.videoController.hide(false)
        }
        binding.ad.onStart()
    }

    /**
     * While in system picture-in-picture, playback is left running here; systemPipResume and
     * systemPipPause drive it instead.
     */
    override fun onResume(inSystemPip: Boolean) {
        if (!inSystemPip) {
            playVideoAndAd()
        }
        binding.ad.onResume()
    }

    override fun onPause(inSystemPip: Boolean) {
        if (!inSystemPip) {
            pauseVideoAndAd()
        }
        binding.ad.onPause()
    }

    /**
     * The player is paused and its position saved before release, and the marker is saved after
     * that.
     */
    override fun onStop(isFinishing: Boolean) {
        pauseVideo()
        exoPlayer.savePlaybackPosition()
        exoPlayer.release()
        binding.ad.onStop()
        saveCurrentPosition()
    }

    override fun onDestroy() {
        binding.ad.onDestroy()
        saveCurrentPosition()
    }

    override fun onFullscreenClicked(click: OnClickListener?) {
        binding.videoController.setFullScreenButtonClick(click)
    }

    override fun onPipToggleClicked(click: OnClickListener) {
        binding.videoController.setPipToggleClick(click)
    }

    override fun onBackButtonClicked(click: OnClickListener?) {
        binding.videoController.setBackButtonClick(click)
    }

    override fun onEnterPipMode(pipModeClickListener: OnClickListener) {
        binding.videoController.hide()

        // In PIP mode the overlay takes the taps and the swipe-to-dismiss gestures; the overlay
        // and fullscreen modes clear these again.
        binding.clickOverlay.apply {
            setOnClickListener(pipModeClickListener)
            setOnTouchListener(swipeListener)
        }
    }

    override fun unMute() {
    }

    override fun onEnterOverlayMode() {
        binding.clickOverlay.resetClickListeners()
    }

    override fun onEnterFullscreenMode() {
        binding.clickOverlay.resetClickListeners()
    }

    override fun systemPipResume() {
        playVideoAndAd()
    }

    override fun systemPipPause() {
        pauseVideoAndAd()
    }

    /**
     * Clickable is set to false afterwards because View.setOnClickListener makes the view
     * clickable even when given null, and a clickable overlay would still swallow taps.
     */
    private fun View.resetClickListeners() {
        setOnTouchListener(null)
        setOnClickListener(null)
        isClickable = false
    }

    @SuppressLint("UnsafeOptInUsageError") // experimental api use
    private fun createVideoView() {
        // Captions are drawn by CaptionsHelper into captionText, so the player's own subtitle view
        // and controller stay hidden.
        val playerView = NBCPlayerView(context).apply {
            useController = false
            subtitleView?.visibility = View.GONE
        }

        if (::exoPlayer.isInitialized) {
            exoPlayer.release()
        }
        ExoPlayer.Builder(context).apply {
            // read debug flags to see if we should set buffering on player
            enabledAndLogAndValue(ConfigManager, Features.vodBufferMsDebug, -1).toInt().apply {
                if (this == -1) {
                    // this feature is not enabled, use default player
                    return@apply
                }

                setLoadControl(
                    DefaultLoadControl.Builder()
                        .setBufferDurationsMs(this, this, 0, 0)
                        .build()
                )
            }
        }.build().apply {
            exoPlayer = NBCExoPlayer(this)
        }.also { playerView.player = exoPlayer }

        // Any earlier player view is removed, so there is only ever one surface in the container
        // after a video switch.
        binding.pipVideoContainer.apply {
            removeAllViews()
            addView(playerView)
            contentDescription = "${context.getString(R.string.accessibility_label_video)} ${videoInfo?.title}"
        }

        with(exoPlayer.playerListener) {
            setView(this@NBCExoPlayerPipView)
            // Each ready event builds a new CaptionsHelper for the current player and turns
            // buffering off in the controller.
            setReadyListener {
                binding.videoController.setBuffering(false)

                captionsHelper = CaptionsHelper(binding.captionText, exoPlayer).also {
                    it.prepareCaptions()
                }

                val isPlaying = exoPlayer.playbackState == Player.STATE_READY
                if (!isRestored && isPlaying) {
                    getSavedPlaybackMarker()
                }
            }

            setErrorListener { error ->
                val msg = "Failed to play video: id: ${videoInfo?.id} src: ${videoInfo?.contentSrc}"
                AppModule.crashManager.reportNonfatal(error, msg)
                NBCLog.e("EXOPLAYER", msg)
                // Past 10 seconds of playback the player is prepared again silently: an error at
                // 12000 ms restarts, while one at 8000 ms shows a toast.
                if (exoPlayer.currentPosition > 10_000) {
                    // if we're 10 seconds into the video, try to recover it by restarting
                    exoPlayer.initializeAndPrepare()
                    return@setErrorListener
                }

                // else, we would rather be informative to the user
                val errorMessage = if(AppModule.connectivityHelper.getActiveNetworkInfo(AppModule.context)==null) {
                    AppModule.context.getString(R.string.network_failure_video_no_conn)
                } else {
                    AppModule.context.getString(R.string.network_failure_video)
                }
                NBCLog.w("DEBUG", errorMessage)

                Toast.makeText(AppModule.context, errorMessage, Toast.LENGTH_LONG).show()
            }
        }

        setOnClickListener {
            binding.videoController.toggleVisibility()
        }

        PlaybackMarkerManager.initialize(context)
    }

    /**
     * Positions are saved in seconds: 83500 ms is stored as 83.5. With no current video id,
     * nothing is saved.
     */
    private fun saveCurrentPosition() {
        val player = exoPlayer
        videoInfo?.id?.let {
            if (!player.isPlaying || player.playbackState == Player.STATE_READY) {
                val position = player.currentPosition / 1000.toDouble()
                PlaybackMarkerManager.setMarker(it, position)
            }
        }
    }

    // markers are stored in seconds; the player seeks in milliseconds
    private fun getSavedPlaybackMarker() {
        // The reverse conversion: a marker of 83.5 seeks to 83500 ms. A missing marker or one at
        // zero leaves playback at the start.
        val marker = videoInfo?.id?.let { PlaybackMarkerManager.getMarker(it) }
        if (marker != null && marker.time > 0) {
            isRestored = true
            exoPlayer.seekTo((marker.time * 1000).toLong())
        }
    }

    override fun close() {
        // A view with no parent has already been closed, so a repeated close does not release or
        // report anything twice.
        if (parent == null) {
            // NOOP
            return
        }
        streamsCount = 0
        exoPlayer.release()
        binding.ad.dispose()
        // The session is ended before the marker is saved and before super.close detaches the
        // view.
        onVideoEnd(isVideoCompleted = false)
        saveCurrentPosition()
        super.close()
    }

    fun loadVideo(video: VideoInfo.ShortForm, videoInitiate: VideoInitiate) {
        // The previous video's position and end event are recorded before videoInfo is replaced,
        // because both methods read videoInfo.
        if (videoInfo != null) {
            saveCurrentPosition()
            onVideoEnd(isVideoCompleted = false)
        }
        videoInfo = video
        videoInfo?.searchTerm = AnalyticsSearchTerm.getAndReset()
        // The counter is incremented before it is assigned, so the first video after a close gets
        // 1.
        videoInfo?.continuousStreams = ++streamsCount

        // Must run before playback, since it initializes the lateinit adView and mediaController
        // that the play and pause paths use.
        configureFreewheel()

        binding.videoController.setShareContents(video.title, video.url, video.adobeMap)
        binding.captionText.text = ""

        createVideoView()
        // The ad view is sized to the dimensions the view occupies at this moment.
        adView.setPlayerDemension(occupiedWidth, occupiedHeight)
        playVideo(initiate = videoInitiate)

        AppModule.eventBus.post(PipView.PipStateChangeEvent(state, pipTag))
    }

    private fun configureFreewheel() {
        // get config from store
        val videoPreroll = AppModule.modelStore.appConfig.videoPreroll ?: Config.VideoPreroll()
        //configure freewheel data
        val configData =
            FreewheelAdManager.ConfigData(
                videoPreroll.serverUrl,
                videoPreroll.networkId,
                videoPreroll.playerProfile,
                videoPreroll.networkId,
                if (videoInfo?.isLive == true) videoPreroll.siteFallbackIdLive else videoPreroll.siteFallbackIdOnDemand,
                videoPreroll.networkId,
                videoPreroll.assetFallbackId,
                AppModule.adIdHelper.playAdvertisingId
            )
        mediaController = binding.videoController

        adView = binding.ad
        adView.setConfigData(configData)
        binding.videoController.setListener(mediaControllerListener)
    }

    fun onVideoEnded(endedListener: () -> Unit) {
        // Completion is tracked before the caller's listener runs, so onVideoEnd clears the
        // session first and a later close does not report the video again.
        exoPlayer.playerListener.setEndedListener {
            videoAnalytics.trackClipEnd()
            onVideoEnd(isVideoCompleted = true)

            endedListener.invoke()
        }
    }

    private fun playVideoAndAd() {
        val adManager = adView.adManager
        // An ad manager whose ad has not yet rolled is resumed instead of the content; with no ad
        // manager or a finished ad, the content plays without showing controls.
        when {
            adManager == null -> playVideo(showControls = false)
            !adManager.hasRolled -> {
                adManager.resume()
                AppModule.eventBus.post(VideoPipView.PlayEvent(pipViewTag = pipTag))
            }
            else -> playVideo(showControls = false)
        }
    }

    private fun playVideo(initiate: VideoInitiate = VideoInitiate.MANUAL, showControls: Boolean = true) {
        videoInfo?.let {
            it.initiate = initiate
            // A player without a media item goes through the ad and URL resolution path; otherwise
            // the loaded item simply resumes.
            if (!exoPlayer.hasMediaItem()) {
                playNewVideo()
            } else {
                playCurrentVideo(showControls)
            }
            AppModule.eventBus.post(VideoPipView.PlayEvent(pipViewTag = pipTag))
        }
    }

    private fun playNewVideo() {
        val currentVideoInfo = videoInfo ?: return
        // The new-session event fires only once per session; onVideoEnd clears the flag.
        if (!videoSessionStarted) {
            videoAnalytics.trackNewVideoSession()
            videoSessionStarted = true
        }

        // The content is loaded only inside the block passed to adView.begin, after the content
        // URL has been resolved.
        adView.begin(currentVideoInfo, videoAnalytics) {
            resolveUrlRedirect { url ->
                exoPlayer.configureVideoItem(url, currentVideoInfo.srtUrl)
                // Buffering stays shown until the ready listener clears it.
                mediaController.setBuffering(true)

                mediaController.setMode(
                    if (currentVideoInfo.isLive) NBCMediaController.Mode.LIVE else NBCMediaController.Mode.DEFAULT
                )

                mediaController.hide(false)

                playActualVideo()

                videoAnalytics.trackClip()
                adView.adManager?.mainVideoIsPlaying()

                (context as? MainActivity)?.supportFragmentManager?.let { fm ->
                    SurveyManager.trackVideo(
                        fragmentManager = fm,
                        eventName = SurveyEventName.VIDEO_VIEW,
                        id = currentVideoInfo.id,
                        type = SurveyEventValue.VIDEO,
                        url = currentVideoInfo.url
                    )
                }
            }
        }
    }

    private fun resolveUrlRedirect(onRedirect: (url: String) -> Unit) {
        // With no content source, nothing happens. The redirect result is observed on the main
        // thread so the player and views are updated there. If it fails, a toast is shown, the
        // error is reported and onRedirect never runs, so the content is not started.
        val contentSrc = videoInfo?.contentSrc ?: return
        NetworkUtils.rxGetRedirectedUrl(contentSrc)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { url ->
                    onRedirect(url)
                },
                { err ->
                    Toast.makeText(context, "Error getting video url", Toast.LENGTH_LONG).show()
                    AppModule.crashManager.reportNonfatal(err, "playVideo")
                }
            )
    }

    private fun playCurrentVideo(showControls: Boolean = true) {
        playActualVideo()

        if (showControls) {
            mediaController.show()
        }
        videoAnalytics.trackPlay()
    }

    private fun playActualVideo() {
        // A fresh audio focus request is made on every play; losing focus pauses the video only if
        // it is actually playing.
        audioFocus = VideoPlayerAudioFocusFactory.create({ if (exoPlayer.isPlaying) pauseVideo() })

        mediaController.setPlaying(true)
        exoPlayer.play()
    }

    private fun pauseVideoAndAd() {
        val adManager = adView.adManager
        // Mirrors playVideoAndAd: an unfinished ad is paused and its play button removed, and
        // otherwise the content pauses without showing controls.
        when {
            adManager == null -> pauseVideo(showControls = false)
            !adManager.hasRolled -> {
                adManager.pause()
                adView.removePlayBtn()
                AppModule.eventBus.post(VideoPipView.PauseEvent())
            }
            else -> pauseVideo(showControls = false)
        }
    }

    private fun pauseVideo(showControls: Boolean = true) {
        audioFocus?.abandon()
        adView.adManager?.mainVideoIsPaused()

        exoPlayer.pause()
        if (showControls) {
            mediaController.show(0)
        }
        mediaController.setPlaying(false)

        // A pause is only tracked for analytics while a session is open, so pauses before the
        // first clip are not reported.
        if (videoSessionStarted) {
            videoAnalytics.trackPause()
        }
        AppModule.eventBus.post(VideoPipView.PauseEvent())
    }

    private fun onVideoEnd(isVideoCompleted: Boolean) {
        // Returns early with no video or no open session, so an ended event followed by close
        // reports completion once: the second call sees videoSessionStarted as false.
        val currentVideoInfo = videoInfo ?: return
        if (!videoSessionStarted) {
            return
        }
        audioFocus?.abandon()
        videoSessionStarted = false

        // The ad manager is told whether the content finished or was stopped early, for example by
        // close or a video switch.
        if (!isVideoCompleted) {
            adView.adManager?.mainVideoIsStopped()
        } else {
            adView.adManager?.mainVideoIsComplete()
        }

        videoAnalytics.trackUnload()

        (context as? MainActivity)?.supportFragmentManager?.let { fm ->
            SurveyManager.trackVideo(
                fragmentManager = fm,
                eventName = SurveyEventName.VIDEO_COMPLETED,
                id = currentVideoInfo.id,
                type = SurveyEventValue.VIDEO,
                url = currentVideoInfo.url
            )
        }
    }
}
