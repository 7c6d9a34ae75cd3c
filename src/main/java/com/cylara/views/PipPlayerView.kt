/*
 * A floating video player that moves between a small corner placement (PIP), an in-list placement
 * (MODAL) and full screen by animating its own x, y and scale, and records each requested
 * placement in state. loadVideo must come first: it sets isRunning, which close clears and which
 * gates close and the lifecycle overrides. Each load builds a new playback target manager from the
 * preroll config, the video and the ad view, and wires it to the controller. Loads, close and most
 * placement changes post a StateChangeEvent carrying the state and isRunning. onMeasure clamps the
 * width to the list anchor's width and, unless the height is exact, sets the height to 9/16 of
 * that width.
 */
package com.cylara.views

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.cylara.R
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.VideoInitiate
import com.cylara.injection.AppModule
import com.cylara.model.structures.Config
import com.cylara.model.structures.NBCVideoInfo
import com.cylara.utils.ApptentiveEvent
import com.cylara.utils.ApptentiveHelper
import com.cylara.utils.removeFromParent
import com.cylara.video.captions.captionsHelperFor
import de.greenrobot.event.EventBus

/**
 * Floating video player.
 */
class PipPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoPlayerView(context, attrs, defStyleAttr) {

    /**
     * The root so we can correctly animate with this view.
     */
    var playerContainer : View? = null

    /**
     * The view that decides where we want to place ourselves.
     */
    var pipAnchor: View? = null

    /**
     * Set by enterModalMode. While not full screen, onMeasure uses its width as an upper bound on
     * this view's width.
     */
    private var listAnchor : View? = null

    private val clickOverlay: View

    /**
     * Holds the targets last passed to movePip, not the live position partway through an
     * animation.
     */
    class PipState(val x: Float, val y: Float,
                   val scaleX: Float, val scaleY: Float,
                   var mode: Mode)

    enum class Mode {
        PIP, MODAL, FULLSCREEN, NONE
    }

    private val FULL_SCALE = 1f

    private val eventBus: EventBus

    private val eventTracker: AnalyticsEventTracker

    /**
     * Cancelled and replaced on every movePip call, so isAnimating reports only the latest move.
     */
    private var animSet: AnimatorSet

    var state: PipState
    /**
     * Counts loads since the last close. loadVideo increments it and stores it on the video, and
     * close resets it to zero.
     */
    private var streamsCount: Int = 0

    private val adView : FreewheelAdView

    var isRunning = false

    private val swipeDismissListener: SwipeDismissTouchListener

    private val baseOffset: Float
    private val targetPipWidth: Float
    private val sixteenNineRatio: Float

    init {
        inflate(context, R.layout.pip_player, this)

        videoContainer = findViewById(R.id.video_container)
        videoController = findViewById(R.id.video_controller)

        (videoController as PipMediaController).setCCToggleClick(OnClickListener { captionsHelper.toggleCaptions() })

        adView = findViewById(R.id.ad)
        clickOverlay = findViewById(R.id.click_overlay)
        eventBus = AppModule.eventBus
        eventTracker = AppModule.eventTracker
        animSet = createAnimSet()
        // A swipe dismissal closes the player. This listener is attached to the click overlay only
        // by enterPipMode and is removed by enterModalMode.
        swipeDismissListener = SwipeDismissTouchListener(this, null, object : SwipeDismissTouchListener.DismissCallbacks {
            override fun onDismiss(view: View, token: Any?) {
                close()
            }
        })
        // Starts as NONE, so the first enterModalMode always moves, and the first enterPipMode
        // moves whenever pipAnchor is set.
        state = PipState(0f, 0f, 1f, 1f, Mode.NONE)
        baseOffset = resources.getDimension(R.dimen.pip_offset)
        targetPipWidth = resources.getDimension(R.dimen.pip_width)
        sixteenNineRatio = 9f / 16f
    }

    fun loadVideo(video: NBCVideoInfo, videoInitiate : VideoInitiate) {
        // The previous video is ended on the old manager before that manager is replaced below.
        if (videoInfo != null) {
            playbackTargetManager.onVideoEnd()
        }
        videoInfo = video
        isRunning = true
        // Pre-increment: the first load after a close stores 1 and the next stores 2.
        video.continuousStreams = ++streamsCount
        // Falls back to a default preroll object when none is configured, so the ad config data is
        // always built.
        val preroll = Config.shared.videoPreroll ?: Config.VideoPreroll()
        val configData = FreewheelAdManager.ConfigData(preroll.serverUrl,
                preroll.networkId,
                preroll.playerProfile,
                preroll.networkId, if (video.isLive)
                preroll.siteFallbackIdLive
            else
                preroll.siteFallbackIdOnDemand,
                preroll.networkId,
                preroll.assetFallbackId, AppModule.adIdHelper.playAdvertisingId)
        // The manager must exist before the controller listener and the play call below use it.
        playbackTargetManager = PipPlaybackTargetManager(videoController,
                adView, configData, video, this)
        videoController.setListener(StandardVideoControllerListener(playbackTargetManager))

        createVideoView()

        playbackTargetManager.play(videoInitiate)

        (videoController as PipMediaController).setShareContents(video.title, video.url, video.adobeMap)

        val captionText = findViewById<TextView>(R.id.caption_text)
        captionText.text = ""

        eventBus.post(StateChangeEvent(state, isRunning))
    }

    /**
     * Animates position and scale to the given targets and records the new state.
     */
    fun movePip(x: Float = state.x, y: Float = state.y,
                scaleX: Float = state.scaleX, scaleY: Float = state.scaleY,
                mode: Mode = state.mode,
                anchorView: View? = null,
                animate : Boolean = true) {
        // Cancelling stops the previous set partway, so the new animators start from wherever x, y
        // and scale currently are.
        animSet.cancel()
        animSet = createAnimSet()
        if (!animate) {
            // With a zero duration the animators still run and apply their end values at once.
            animSet.duration = 0
        }
        val animations: MutableList<Animator> = ArrayList()
        animations.add(ObjectAnimator.ofFloat(this, "x", getX(), x))
        animations.add(ValueAnimator.ofFloat(getY(), y).apply {
            addUpdateListener { _ ->
                val offsetFromAnchor = (anchorView?.let { it.y + ((it.parent as? View)?.y ?: 0f) } ?: y) - y
                setY((animatedValue as Float) + offsetFromAnchor)

            }
        })

        animations.add(ObjectAnimator.ofFloat(this, "scaleX", this.scaleX, scaleX))
        animations.add(ObjectAnimator.ofFloat(this, "scaleY", this.scaleY, scaleY))
        animSet.playTogether(animations)
        animSet.start()
        // Recorded as soon as the animation starts, so state already holds the targets while it
        // runs.
        state = PipState(x, y, scaleX, scaleY, mode)
    }

    /**
     * Expand the view to full screen placement. We don't do any scaling here.
     */
    fun enterFullScreenMode(y: Float) {
        // Scale is left at state's recorded values through movePip's default arguments.
        movePip(x = 0f, y = y, mode = Mode.FULLSCREEN, animate = false)
        eventBus.post(StateChangeEvent(state, isRunning))
    }

    /**
     * Shrink the view to pip placement
     */
    fun enterPipMode(clickListener: OnClickListener, animate : Boolean = true, force : Boolean = false) {
        val scale = getPipScale()

        // && binds tighter than ||. force alone is enough; otherwise the player must not already
        // be in PIP and a pipAnchor must exist.
        val requestPipMode = force || state.mode !== Mode.PIP && pipAnchor != null

        if (requestPipMode) {
            videoController.hide()

            // Pivoting at the top-left makes scaling shrink toward the view's origin, so the x and
            // y below place its top-left corner.
            pivotX = 0f
            pivotY = 0f

            // Compute the margin from the pip anchor for the corner of the view
            val margin = playerContainer!!.layoutParams as MarginLayoutParams
            val topMargin = margin.topMargin
            // Example: anchor width 1080, view width 1080, pip width 360 and offset 16 give scale
            // 1/3, scaledWidth 360 and x = 1080 - 376 = 704. If width is still 0, the scale and
            // scaled sizes are 0.
            val x = (pipAnchor?.width ?: 0) - (scaledWidth + baseOffset)
            val y = (pipAnchor?.y ?: 0f) - (scaledHeight + baseOffset + topMargin)

            movePip(x = x, y = y, scaleX = scale, scaleY = scale, mode = Mode.PIP, animate = animate)
            clickOverlay.setOnClickListener(clickListener)
            clickOverlay.setOnTouchListener(swipeDismissListener)
            eventBus.post(StateChangeEvent(state, isRunning))
        }
    }

    fun enterModalMode(listAnchor : View, animate: Boolean = true, force : Boolean = false) {
        this.listAnchor = listAnchor

        // There is no anchor check here, because listAnchor is a non-null parameter.
        val requestModalMode = force || state.mode != Mode.MODAL

        if (requestModalMode) {
            // Forces onMeasure to run again against the new listAnchor's width.
            requestLayout()
            val xOffset = listAnchor.getX() + ((listAnchor.parent as? View)?.x ?: 0F)
            val yOffset = listAnchor.getY() + ((listAnchor.parent as? View)?.y ?: 0F)
            movePip(x = xOffset, y = yOffset, scaleX = FULL_SCALE, scaleY = FULL_SCALE, anchorView = listAnchor, mode = Mode.MODAL, animate = animate)
            eventBus.post(StateChangeEvent(state, isRunning))
        }

        // The overlay listeners are cleared even when no move was requested.
        clickOverlay.setOnTouchListener(null)
        clickOverlay.setOnClickListener(null)
        clickOverlay.isClickable = false
    }

    fun close() {
        // The guard makes a second close call do nothing.
        if (isRunning) {
            streamsCount = 0
            isRunning = false
            videoView.release()
            adView.dispose()
            removeFromParent(this)
            eventBus.post(StateChangeEvent(state, isRunning))
            playbackTargetManager.onVideoEnd()
            ApptentiveHelper.engage(context, ApptentiveEvent.VIDEO_CLOSE)
        }
    }

    fun isAnimating() : Boolean {
        return animSet.isRunning
    }

    fun scaleUp() {
        // onMeasure reads this flag. While it is true, the width clamp and the child measuring are
        // skipped.
        PlaylistControl.isFullScreen = true
        // Full size at the origin, recorded as MODAL. No StateChangeEvent is posted here.
        movePip(x = 0f, y = 0f, scaleX = FULL_SCALE, scaleY = FULL_SCALE, mode = Mode.MODAL, animate = false)
    }

    fun scaleDown(playerContainerMargin : Int) {
        PlaylistControl.isFullScreen = false
        // The block runs 500 ms later and reads width and pipAnchor at that time. Nothing happens
        // if playerContainer is null. If pipAnchor is null the view is not moved, but the event is
        // still posted.
        playerContainer?.postDelayed({
            pivotX = 0f
            pivotY = 0f
            val scale = getPipScale()
            pipAnchor?.let {
                val x = it.width - scaledWidth - baseOffset
                val y = it.y - scaledHeight - baseOffset - playerContainerMargin
                movePip(x = x, y = y, scaleX = scale, scaleY = scale, mode = Mode.PIP, animate = false)
            }
            eventBus.post(StateChangeEvent(state, isRunning))
        }, 500)
    }

    fun setFullScreenClick(click: OnClickListener) {
        (videoController as PipMediaController).setFullScreenButtonClick(click)
    }

    fun setPipToggleClick(click: OnClickListener) {
        (videoController as PipMediaController).setPipToggleClick(click)
    }

    private val scaledWidth : Float
        get() = width * getPipScale()
    val scaledHeight : Float
        get() = height * getPipScale()

    /**
     * Returns 0 until the view has a width, which would scale the view to nothing in movePip.
     */
    private fun getPipScale(): Float {
        var scale = 0f
        if (width > 0) {
            scale = targetPipWidth / width
        }
        return scale
    }

    fun onVideoComplete() {
        videoInfo?.let{eventTracker.trackActionClipEnd(it, playbackTargetManager.currentVideoScreen, videoView.currentPosition) }
        playbackTargetManager.onVideoEnd()
        adView.adManager?.mainVideoIsComplete()

        ApptentiveHelper.engage(context, ApptentiveEvent.VIDEO_COMPLETE)
    }

    /**
     * Each set uses 300 ms with a decelerating curve. movePip sets the duration to 0 for moves
     * that should not animate.
     */
    private fun createAnimSet() : AnimatorSet {
        return AnimatorSet().apply {
            interpolator = DecelerateInterpolator()
            duration = 300
        }
    }

    override fun onStop() {
        if (isRunning) {
            super.onStop()
            adView.onStop()
        }
    }

    override fun onStart() {
        if (isRunning) {
            super.onStart()
            // Playback restarts with the AUTO initiate, and in PIP mode the controller is hidden
            // again.
            playbackTargetManager.play(VideoInitiate.AUTO)
            if (state.mode == Mode.PIP) {
                videoController.hide(false)
            }
            adView.onStart()
        }
    }

    override fun onPause(fromUser: Boolean) {
        if (isRunning) {
            super.onPause(fromUser)
            adView.onPause()
        }
    }

    override fun onResume(fromUser : Boolean) {
        if (isRunning) {
            super.onResume(fromUser)
            adView.onResume()
        }
    }

    /**
     * This only releases the ad view. The video view is released by close.
     */
    fun onDestroy() {
        if (isRunning) {
            adView.onDestroy()
        }
    }

    class StateChangeEvent(val state : PipState, val isRunning : Boolean)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!PlaylistControl.isFullScreen) {
            // Example: measured 1080 and list anchor 1000 give a width of 1000 and a height of 562
            // (562.5 truncated). Without a list anchor, Int.MAX_VALUE leaves the measured width
            // unchanged.
            val minWidth = Math.min(measuredWidth, listAnchor?.width ?: Int.MAX_VALUE)
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                setMeasuredDimension(minWidth, (minWidth * sixteenNineRatio).toInt())
            }

            // Children are measured AT_MOST against the clamped width and the final measured
            // height, so they fit inside this view.
            for (view in (0 until childCount).map { getChildAt(it) }) {
                view.measure(
                    MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST)
                )
            }
        }
    }

    override fun onVideoViewPrepared(mp: MediaPlayer) {
        super.onVideoViewPrepared(mp)
        mp.let {
            val srtUrl = videoInfo?.srtUrl
            val captionText = findViewById<AppCompatTextView>(R.id.caption_text)
            // The captions helper is rebuilt on every prepare from the current video's srt URL,
            // replacing the earlier one.
            captionsHelper = captionsHelperFor(srtUrl, mp, videoView, captionText)
            captionsHelper.prepareCaptions()
        }
    }

}
