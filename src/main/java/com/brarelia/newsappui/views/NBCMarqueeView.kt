/*
 * Scrolls a horizontal RecyclerView continuously by posting itself as a Runnable on each animation
 * frame while isRunning is true. Each frame adds a fractional pixel step, scrolls only whole
 * pixels and carries the remainder forward. A touch delays the next frame by touchPauseTime, and a
 * scroll that returns to idle restarts the loop.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent

/**
 * A [RecyclerView] which continually rolls horizontally
 */
class NBCMarqueeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
): RecyclerView(context, attrs, defStyle), Runnable {

    var isRunning = false
        set(value) {
            field = value
            // Clearing pending frames first leaves at most one frame scheduled, whether the
            // marquee starts or stops.
            removeCallbacks(this)
            if (field) {
                restartAnimation(0)
            }
        }

    private var nextPixel = 0f

    var touchPauseTime = 1000L

    var dpPerFrame = 0.75f
    private var pixelsPerFrame = 0f

    init {
        setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        // Converted once at construction, so later changes to dpPerFrame do not change the speed.
        pixelsPerFrame = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpPerFrame, context.resources.displayMetrics)
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Any change of scroll state cancels the pending frame, and only the idle state
                // resumes it.
                removeCallbacks(this@NBCMarqueeView)
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isRunning) {
                    restartAnimation(0)
                }
            }
        })
    }

    /**
     * scrolls by the accumulated whole pixels and schedules the next frame
     */
    override fun run() {

        nextPixel += pixelsPerFrame
        if (nextPixel > 1) {
            scrollBy(nextPixel.toInt(), 0)
            // Keeps the fractional remainder: with 1.3 accumulated, 1 pixel scrolls and 0.3
            // carries over to the next frame.
            nextPixel -= nextPixel.toInt()
        }

        if (isRunning) {
            restartAnimation(0)
        }
    }

    /**
     * restarts the animation after waiting for time
     * @param delay, time delay before animation runs
     */
    private fun restartAnimation(delay: Long) {
        removeCallbacks(this)
        ViewCompat.postOnAnimationDelayed(this, this, delay)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        restartAnimation(touchPauseTime)
        return super.onInterceptTouchEvent(e)
    }
}
