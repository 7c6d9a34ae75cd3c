/*
 * Horizontal RecyclerView that scrolls itself like a ticker by posting itself as a Runnable on
 * each animation frame while isRunning is true. It pauses when touched or scrolled by the user and
 * resumes once the scroll settles.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent

class NBCTickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        RecyclerView(context, attrs, defStyle), Runnable {

    /**
     * Setting true starts scrolling after a 2-second delay; setting false cancels any pending
     * frame.
     */
    var isRunning = false
        set(value) {
            field = value
            removeCallbacks(this)
            if (field) {
                restartAnimation(2000L)
            }
        }
    private var nextPixel = 0f
    private var touchPauseTime: Long = 1000L
    private var dpPerFrame: Float = 0.75f
    private var pixelsPerFrame: Float = 0f

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        pixelsPerFrame = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpPerFrame, context.resources.displayMetrics)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                removeCallbacks(this@NBCTickerView)
                // Any scroll state change cancels the pending frame, and ticking resumes at once
                // when scrolling goes idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isRunning) {
                    restartAnimation(0)
                }
            }
        })
    }

    override fun run() {
        // Fractional pixels accumulate: at 1.5px per frame it scrolls 1 and then 2, carrying 0.5
        // between frames, and a total of exactly 1 waits for the next frame.
        nextPixel += pixelsPerFrame
        if (nextPixel > 1) {
            scrollBy(nextPixel.toInt(), 0)
            nextPixel -= nextPixel.toInt()
        }
        if (isRunning) {
            restartAnimation(0)
        }
    }

    private fun restartAnimation(delay: Long) {
        // Removing first keeps at most one frame queued.
        removeCallbacks(this)
        ViewCompat.postOnAnimationDelayed(this, this, delay)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // Each intercepted touch defers the next frame by touchPauseTime.
        restartAnimation(touchPauseTime)
        return super.onInterceptTouchEvent(e)
    }
}
