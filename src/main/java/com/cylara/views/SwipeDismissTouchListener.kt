/*
 * Turns one view's touch stream into a swipe-to-dismiss: DOWN records the start and opens a
 * velocity tracker, MOVE drags and fades the view once the finger passes the touch slop, and UP
 * decides from distance or fling speed whether to animate it out or back. The tracker and swiping
 * flag last from one DOWN to the next UP or CANCEL, when reset clears them.
 */
package com.cylara.views

import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Touch listener that lets the user swipe [view] sideways to dismiss it: past half its width, or
 * with a fling, it slides out and fades, then [callbacks] hears onDismiss; otherwise it springs back.
 * Taps pass through to the view's click listener.
 */
class SwipeDismissTouchListener(
    private val view: View,
    private val token: Any?,
    private val callbacks: DismissCallbacks
) : View.OnTouchListener {

    fun interface DismissCallbacks {
        fun onDismiss(view: View, token: Any?)
    }

    private val config = ViewConfiguration.get(view.context)
    private val slop = config.scaledTouchSlop
    /**
     * Sixteen times the platform minimum, so a short drag needs a fast flick to count as a fling.
     */
    private val minFlingVelocity = config.scaledMinimumFlingVelocity * 16
    private val animationTime = view.context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

    private var downX = 0f
    private var swiping = false
    private var velocityTracker: VelocityTracker? = null

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // translationX moves the view; the raw x is measured from the touch-down point
        event.offsetLocation(view.translationX, 0f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                velocityTracker = VelocityTracker.obtain().apply { addMovement(event) }
                // Returning false lets the view's own touch handling see the down, so a tap still
                // reaches its click listener.
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                // No tracker means no DOWN was seen since the last reset, so the move is ignored.
                val tracker = velocityTracker ?: return false
                tracker.addMovement(event)
                val deltaX = event.rawX - downX
                if (abs(deltaX) > slop) {
                    swiping = true
                    // From here the parent cannot intercept the rest of the gesture.
                    view.parent?.requestDisallowInterceptTouchEvent(true)
                }
                if (swiping) {
                    view.translationX = deltaX
                    // Alpha drops twice as fast as the drag: with width 400, deltaX 100 gives 1 -
                    // 200/400 = 0.5, and from half the width onward it is 0.
                    view.alpha = (1f - 2f * abs(deltaX) / view.width).coerceIn(0f, 1f)
                    return true
                }
            }
            MotionEvent.ACTION_UP -> {
                val tracker = velocityTracker ?: return false
                val deltaX = event.rawX - downX
                tracker.addMovement(event)
                tracker.computeCurrentVelocity(1000)
                val velocityX = tracker.xVelocity
                // Dismiss when dragged past half the width (width 400: |deltaX| > 200), or on a
                // fling of at least minFlingVelocity whose direction matches the drag's.
                val dismiss = abs(deltaX) > view.width / 2 ||
                    (abs(velocityX) >= minFlingVelocity && (velocityX < 0) == (deltaX < 0))
                if (dismiss) {
                    val dismissRight = deltaX > 0
                    view.animate().translationX(if (dismissRight) view.width.toFloat() else -view.width.toFloat())
                        .alpha(0f).setDuration(animationTime)
                        .withEndAction {
                            // The view is restored before onDismiss, so the callback receives it
                            // in place and fully opaque.
                            view.translationX = 0f
                            view.alpha = 1f
                            callbacks.onDismiss(view, token)
                        }
                } else if (swiping) {
                    view.animate().translationX(0f).alpha(1f).setDuration(animationTime)
                }
                val wasSwiping = swiping
                reset()
                // True only after a swipe, so a plain tap's UP still goes on to the click
                // handling.
                return wasSwiping
            }
            MotionEvent.ACTION_CANCEL -> {
                view.animate().translationX(0f).alpha(1f).setDuration(animationTime)
                reset()
            }
        }
        return false
    }

    private fun reset() {
        velocityTracker?.recycle()
        velocityTracker = null
        downX = 0f
        swiping = false
    }
}
