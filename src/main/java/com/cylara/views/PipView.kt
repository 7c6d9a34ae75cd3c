/*
 * Moves a video player view between a small corner window, an overlay pinned to an anchor view,
 * and fullscreen, by animating its own x, y and scale. Each mode entry works out a target from
 * anchor views and resource dimensions and passes it to movePip. movePip cancels any running
 * AnimatorSet, starts a new one and records the target in pipState. The caller then runs the
 * subclass hook and posts a PipStateChangeEvent on the app event bus. pipContainer and
 * pipModeBottomAnchor must be set before entering PIP mode, and closeListener before close.
 */
package com.cylara.views

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.utils.isSystemPip
import com.cylara.utils.removeFromParent

abstract class PipView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {

    abstract val pipTag: PipViewTag
    abstract val swipeDismissListener: SwipeDismissTouchListener
    lateinit var closeListener: OnPipCloseListener

    /**
     * Replaced on every movePip call, so it holds the target of the last move rather than the
     * view's current animated position.
     */
    private var pipState = PipState(0f, 0f, 1f, 1f, Mode.NONE)
    protected val state get() = pipState

    enum class Mode {
        PIP,
        OVERLAY,
        FULLSCREEN,
        NONE
    }

    /**
     * Setting mode changes the shared PipState object in place, so a PipState already posted in an
     * event sees the change too.
     */
    var mode: Mode
        get() = pipState.mode
        set(value) {
            pipState.mode = value
        }


    private val scaledWidth get() = width * getPipScale()
    private val scaledHeight get() = height * getPipScale()

    lateinit var pipModeBottomAnchor: View
    private var overlayModeTopAnchor: View? = null
    private val fullScale = 1f
    private val sixteenNineRatio = 0.5625f

    /**
     * Falls back to the container's width in system PiP or before the first layout (width 0);
     * otherwise it is the width times the last target scale, e.g. 1080 at scale 0.3 gives 324.
     */
    protected val occupiedWidth: Int
        get() = if (isSystemPip(context) || width == 0) {
            pipContainer.width
        } else {
            (width * pipState.scaleX).toInt()
        }
    /**
     * Uses the same fallback, but outside fullscreen the height is 9/16 of occupiedWidth, e.g. 324
     * gives 182.
     */
    protected val occupiedHeight: Int
        get() = if (isSystemPip(context) || height == 0) {
            if (pipState.mode == Mode.FULLSCREEN) {
                pipContainer.height
            } else {
                (occupiedWidth * sixteenNineRatio).toInt()
            }
        } else {
            (height * pipState.scaleY).toInt()
        }

    lateinit var pipContainer: View

    fun isPip() = mode == Mode.PIP
    fun isNotPip() = isPip().not()

    fun isOverlayMode() = mode == Mode.OVERLAY

    fun isFullscreen() = mode == Mode.FULLSCREEN

    fun isAnimating() = animSet.isRunning


    abstract val isAnchorDynamic: Boolean

    abstract fun onDestroy()

    abstract fun onStop(isFinishing: Boolean)

    abstract fun onStart()

    abstract fun onResume(inSystemPip: Boolean)

    abstract fun onPause(inSystemPip: Boolean)

    abstract fun unMute()

    abstract fun onPipToggleClicked(click: View.OnClickListener)

    abstract fun onEnterPipMode(pipModeClickListener: View.OnClickListener)

    abstract fun onFullscreenClicked(click: View.OnClickListener?)

    abstract fun onBackButtonClicked(click: View.OnClickListener?)

    abstract fun onEnterFullscreenMode()

    abstract fun onEnterOverlayMode()

    /**
     * Gap kept from the anchor edges in PIP mode, and the on-screen width the corner window is
     * scaled to.
     */
    private val baseOffset: Float = context.resources.getDimension(R.dimen.pip_offset)
    private val targetPipWidth = context.resources.getDimension(R.dimen.pip_width)

    /**
     * A new set is built for every move; movePip sets its duration to 0 for instant moves.
     */
    private fun createAnimSet() = AnimatorSet().apply {
        interpolator = DecelerateInterpolator()
        duration = 300
    }

    private var animSet = createAnimSet()

    /**
     * Jumps without animation to x 0, the given y and full scale.
     */
    fun enterFullScreenMode(yOffset: Float) {
        movePip(0f, yOffset, fullScale, fullScale, Mode.FULLSCREEN, animate = false)
        onEnterFullscreenMode()
        AppModule.eventBus.post(PipStateChangeEvent(pipState, pipTag))
    }

    fun enterPipMode(
        pipModeClickListener: OnClickListener,
        animate: Boolean = true,
        reenter: Boolean = false
    ) {
        // With pivot at the top-left, x and y are the visible corner of the scaled view, which is
        // placed baseOffset inside the anchor's right edge and above its top, less the container's
        // top margin, e.g. anchor width 1080, scaled width 320 and offset 16 give x 744.
        val scale = getPipScale()
        // When already in PIP and reenter is false, nothing moves and no event is posted.
        if (reenter || isNotPip()) {
            pivotX = 0f
            pivotY = 0f
            val margins = (pipContainer.layoutParams as MarginLayoutParams).topMargin
            val targetX = pipModeBottomAnchor.width - (scaledWidth + baseOffset)
            val targetY = pipModeBottomAnchor.y - (scaledHeight + baseOffset + margins)
            movePip(targetX, targetY, scale, scale, Mode.PIP, animate = animate)
            onEnterPipMode(pipModeClickListener)
            AppModule.eventBus.post(PipStateChangeEvent(pipState, pipTag))
        }
    }

    fun enterOverlayMode(
        overlayModeTopAnchor: View?,
        animate: Boolean = true,
        reenter: Boolean = false
    ) {
        // A null anchor returns before anything runs, including onEnterOverlayMode; a kept anchor
        // caps the width in onMeasure.
        overlayModeTopAnchor ?: return
        this.overlayModeTopAnchor = overlayModeTopAnchor
        if (reenter || isOverlayMode().not()) {
            requestLayout()
            // Adds the parent's offset to the anchor's position; a parent that is not a View adds
            // 0.
            val x = overlayModeTopAnchor.x + ((overlayModeTopAnchor.parent as? View)?.x ?: 0f)
            val y = overlayModeTopAnchor.y + ((overlayModeTopAnchor.parent as? View)?.y ?: 0f)
            movePip(x, y, fullScale, fullScale, Mode.OVERLAY, anchorView = overlayModeTopAnchor, animate = animate)
            AppModule.eventBus.post(PipStateChangeEvent(pipState, pipTag))
        }
        // Runs even when the mode was already OVERLAY.
        onEnterOverlayMode()
    }

    open fun close() {
        removeFromParent(this)
        AppModule.eventBus.post(PipCloseEvent(pipTag))
        closeListener.onClose()
    }

    /**
     * Only in PIP: animates y so the scaled bottom sits baseOffset above the given bottom, keeping
     * x, scale and mode.
     */
    fun anchorPipBottom(bottom: Float) {
        if (isPip()) {
            val baseOffset = context.resources.getDimension(R.dimen.pip_offset)
            val ypos =
                bottom - (pipContainer.layoutParams as MarginLayoutParams).topMargin - scaledHeight - baseOffset
            movePip(targetY = ypos, animate = true)
        }
    }

    /**
     * After 500 ms moves instantly to the PIP corner, using the given margin instead of the
     * container's top margin, and always posts an event whatever the current mode.
     */
    open fun scaleDown(playerContainerMargin: Int) {
        pipContainer.postDelayed({
            pivotX = 0f
            pivotY = 0f
            val scale = getPipScale()
            val targetX = pipModeBottomAnchor.width - scaledWidth - baseOffset
            val targetY =
                pipModeBottomAnchor.y - scaledHeight - baseOffset - playerContainerMargin
            movePip(targetX, targetY, scale, scale, Mode.PIP, animate = false)
            AppModule.eventBus.post(PipStateChangeEvent(state, pipTag))
        }, 500)
    }

    /**
     * Omitted arguments reuse the last target. Animations start from the current x, y and scale,
     * and pipState changes as soon as they start, not when they end.
     */
    private fun movePip(
        targetX: Float = pipState.x,
        targetY: Float = pipState.y,
        targetScaleX: Float = pipState.scaleX,
        targetScaleY: Float = pipState.scaleY,
        mode: Mode = pipState.mode,
        anchorView: View? = null,
        animate: Boolean = true
    ) {
        animSet.cancel()
        animSet = createAnimSet().apply {
            if (animate.not()) {
                this.duration = 0
            }
        }
        val anims = mutableListOf<Animator>()
        anims.add(ObjectAnimator.ofFloat(this, "x", x, targetX))
        anims.add(ValueAnimator.ofFloat(y, targetY).apply {
            // y is set by hand on each frame and shifted by the anchor's current y plus its
            // parent's y minus targetY; without anchorView or a dynamic anchor the shift is 0,
            // e.g. target 400 with the anchor at 450 lowers each frame by 50.
            if (isAnchorDynamic) {
                // Follow any movement of the anchor while the animation runs
                addUpdateListener {
                    val anchorY = anchorView?.let { v -> v.y + ((v.parent as? View)?.y ?: 0f) } ?: targetY
                    val diff = anchorY - targetY
                    y = it.animatedValue as Float + diff
                }
            } else {
                addUpdateListener { y = it.animatedValue as Float }
            }
        })
        anims.add(ObjectAnimator.ofFloat(this, "scaleX", scaleX, targetScaleX))
        anims.add(ObjectAnimator.ofFloat(this, "scaleY", scaleY, targetScaleY))
        animSet.playTogether(anims)
        animSet.start()
        pipState = PipState(targetX, targetY, targetScaleX, targetScaleY, mode)
    }

    /**
     * Instant move to the origin at full scale in OVERLAY mode; it posts no event and calls no
     * hook.
     */
    fun scaleUp() {
        movePip(0f, 0f, fullScale, fullScale, Mode.OVERLAY, animate = false)
    }

    /**
     * Returns 0 before layout to avoid dividing by zero; e.g. a target width of 320 over a width
     * of 1080 gives about 0.296.
     */
    private fun getPipScale() = if (width > 0) targetPipWidth / width else 0f

    /**
     * Skipped entirely while PipOverlayManager reports fullscreen. The width is capped by the
     * overlay anchor except in system PiP, but the cap only reaches the view's own size when the
     * height is not EXACTLY; the children are always measured AT_MOST the capped width.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (PipOverlayManager.isFullScreen().not()) {
            val maxWidth = if (isSystemPip(context)) {
                Int.MAX_VALUE
            } else {
                overlayModeTopAnchor?.width ?: Int.MAX_VALUE
            }
            val measuredWidth = measuredWidth.coerceAtMost(maxWidth)
            val onlyWidthDetermined =
                MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
            if (onlyWidthDetermined) {
                setMeasuredDimension(measuredWidth, (measuredWidth * sixteenNineRatio).toInt())
            }
            (0 until childCount).map { getChildAt(it) }.forEach {
                it.measure(
                    MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST)
                )
            }
        }
    }

    fun interface OnPipCloseListener {
        fun onClose()
    }

    enum class PipViewTag {
        VOD, LINEAR
    }

    class PipCloseEvent(val pipViewTag: PipViewTag)

    class PipStateChangeEvent(val state: PipState, val pipViewTag: PipViewTag)

    /**
     * x, y and scale are fixed once built; only mode can change, through the mode property.
     */
    class PipState(
        val x: Float,
        val y: Float,
        val scaleX: Float,
        val scaleY: Float,
        var mode: Mode
    )
}
