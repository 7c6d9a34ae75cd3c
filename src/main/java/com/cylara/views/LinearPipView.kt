/*
 * Hosts a live embedded video player inside a picture-in-picture container. It passes lifecycle
 * and system-PiP callbacks to that player and switches a click overlay on or off as the display
 * mode changes. The player is created lazily on first access unless setEmbedView stores one first.
 * createVideoView, called from onStart or createWith, adds the player to the container, wires the
 * controller listener and registers the overlay as a friendly obstruction. Play, state-change and
 * swipe-close events go out on the app event bus, all tagged LINEAR.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.cylara.analytics.VideoInitiate
import com.cylara.databinding.PipVideoContainerBinding
import com.cylara.injection.AppModule
import com.cylara.utils.removeFromParent
import com.cylara.video.StreamSentryClient
import com.sky.core.player.addon.common.ads.FriendlyObstructionView
import com.sky.core.player.addon.common.ads.ObstructionViewPurposeType
import kotlin.LazyThreadSafetyMode

class LinearPipView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, override val isAnchorDynamic: Boolean = true, private val onSwipeDismissed: (() -> Unit)? = null) : VideoPipView(context, attrs, defStyleAttr) {

    /**
     * Returns the one listener built at construction, so the overlay in PiP mode reuses the same
     * instance every time.
     */
    override val swipeDismissListener: SwipeDismissTouchListener
        get() = swipeDismiss

    override val pipTag: PipView.PipViewTag
            get() = PipView.PipViewTag.LINEAR

    /**
     * Created once in createVideoView and reused, so repeated calls replace the registration
     * rather than building new overlays.
     */
    private var friendlyClickOverlay: FriendlyObstructionView? = null

    /**
     * Reading this creates and caches a new EmbedLiveView if none is stored; onDestroy reads
     * _embedVideo directly so it never creates a player just to unsubscribe it.
     */
    private val embedVideo
        get() = _embedVideo ?: EmbedLiveView(context).also {
            _embedVideo = it
        }

    private val swipeDismiss = swipeAndDismiss()
    private var _embedVideo: EmbedLiveView? = null

    /**
     * Attaches the player before starting playback, since playVideo runs on the view that
     * createVideoView just added; controls are hidden afterwards only when in PiP.
     */
    override fun onStart() {
        createVideoView()
        embedVideo.apply {
            playVideo(VideoInitiate.AUTO)
        }
        AppModule.eventBus.post(VideoPipView.PlayEvent(false, pipTag))
        if (isPip()) {
            embedVideo.mediaController.hide(false)
        }
    }

    /**
     * Skipped in system PiP, where systemPipResume and systemPipPause drive playback instead.
     */
    override fun onResume(inSystemPip: Boolean) {
        if (!inSystemPip) {
            embedVideo.resumeVideo()
        }
    }

    override fun onPause(inSystemPip: Boolean) {
        if (!inSystemPip) {
            embedVideo.pauseVideo()
        }
    }

    /**
     * Stops playback whether or not the activity is finishing.
     */
    override fun onStop(isFinishing: Boolean) {
        embedVideo.stopVideo()
    }

    override fun onDestroy() {
        _embedVideo?.unsubscribeFromPlayerEvents()
    }

    override fun onFullscreenClicked(click: OnClickListener?) {
        embedVideo.apply {
            mediaController.setFullScreenButtonClick(click)
        }
    }

    override fun onPipToggleClicked(click: OnClickListener) {
        embedVideo.apply {
            mediaController.setPipToggleClick(click)
        }
    }

    override fun onBackButtonClicked(click: OnClickListener?) {
        embedVideo.apply {
            mediaController.setBackButtonClick(click)
        }
    }

    /**
     * Hides the controls, then makes the overlay take taps for the PiP listener and drags for
     * swipe-to-dismiss before resizing the player window.
     */
    override fun onEnterPipMode(pipModeClickListener: OnClickListener) {
        embedVideo.apply {
            mediaController.hide()
        }
        binding.clickOverlay.apply {
            setOnClickListener(pipModeClickListener)
            setOnTouchListener(swipeDismissListener)
        }
        embedVideo.resizePlayerWindow()
    }

    override fun onEnterOverlayMode() {
        resetClickOverlay()
    }

    /**
     * The overlay is cleared first so it stops catching touches meant for the fullscreen controls.
     */
    override fun onEnterFullscreenMode() {
        resetClickOverlay()
        embedVideo.resizePlayerWindow(isFullscreen())
    }

    /**
     * isClickable is reset by hand because clearing the click listener does not undo the clickable
     * flag that setting one turned on.
     */
    private fun resetClickOverlay() {
        binding.clickOverlay.apply {
            setOnTouchListener(null)
            setOnClickListener(null)
            isClickable = false
        }
    }

    override fun systemPipResume() {
        embedVideo.resumeVideo()
    }

    override fun systemPipPause() {
        embedVideo.pauseVideo()
    }

    /**
     * The first use of binding inflates the layout into this view; index 0 puts the player first
     * in the container's drawing order.
     */
    fun createVideoView() {
        setupMediaController()
        if (embedVideo.parent != binding.pipVideoContainer) binding.pipVideoContainer.addView(embedVideo, 0)

        if (friendlyClickOverlay == null) friendlyClickOverlay = FriendlyObstructionView(
            binding.clickOverlay,
            ObstructionViewPurposeType.OTHER,
            "overlay"
        )
        embedVideo.addOrReplaceFriendlyView(friendlyClickOverlay!!)
        AppModule.eventBus.post(PipView.PipStateChangeEvent(state, pipTag))
    }

    /**
     * The starting play state comes from the stream client's paused flag, so the controller icon
     * matches real playback.
     */
    private fun setupMediaController() {
        embedVideo.apply {
            setControllerListener(mediaControllerListener)
            mediaController.apply {
                setPlaying(!StreamSentryClient.isPaused())
                mode = adPlayingMode
            }
        }
    }

    /**
     * Marks the controller as playing before resuming, then shows the controls.
     */
    private fun resumeVideo() {
        embedVideo.mediaController.setPlaying(true)
        embedVideo.resumeVideo()
        embedVideo.mediaController.show()
    }

    /**
     * Controls are shown only when the caller asks; the playing flag is cleared after the pause in
     * every case.
     */
    private fun pauseVideo(showControls: Boolean) {
        embedVideo.pauseVideo()
        if (showControls) {
            embedVideo.mediaController.show(0)
        }
        embedVideo.mediaController.setPlaying(false)
    }

    override fun unMute() {
        embedVideo.apply { unMute() }
    }

    /**
     * Play and pause go to the private helpers; position and duration always report 0 and
     * buffering always reports 100, while seek callbacks do nothing.
     */
    private val mediaControllerListener = object : NBCMediaController.Listener {
        override fun onPlay() {
            resumeVideo()
        }

        override fun onPause(showControls: Boolean) {
            pauseVideo(showControls)
        }

        override fun getCurrentPosition(): Long = 0
        override fun getCurrentDuration(): Long = 0
        override fun getCurrentBuffering(): Int = 100
        override fun onSeek(position: Int) {

        }

        override fun onStartSeek() {

        }
    }

    /**
     * Uses LazyThreadSafetyMode.NONE, so there is no locking and it must be touched from one
     * thread.
     */
    private val binding: PipVideoContainerBinding by lazy(LazyThreadSafetyMode.NONE) {
        PipVideoContainerBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Replaces the cached player; createWith calls this before createVideoView, so the supplied
     * view is the one attached.
     */
    fun setEmbedView(embedView: EmbedLiveView) {
        _embedVideo = embedView
    }

    /**
     * On dismiss, the caller's callback runs first, then a close event tagged LINEAR is posted.
     */
    private fun swipeAndDismiss(): SwipeDismissTouchListener {
        return SwipeDismissTouchListener(this, null) { _, _ ->
            onSwipeDismissed?.invoke()
            AppModule.eventBus.post(PipView.PipCloseEvent(pipTag))
        }
    }

    companion object {
        /**
         * Puts the view in overlay mode and detaches it from its current parent, so it can be
         * added to this container in createVideoView.
         */
        fun createWith(context: Context, embedView: EmbedLiveView, onSwipeDismissed: (() -> Unit)?): LinearPipView {
            return LinearPipView(context, onSwipeDismissed = onSwipeDismissed).apply {
                embedView.setMode(PlayerControllerActions.DisplayMode.Overlay)
                removeFromParent(embedView)
                setEmbedView(embedView)
                createVideoView()
            }
        }
    }
}
