/*
 * Picks at most one video preview in a RecyclerView to autoplay. Setup, when the preview
 * preference allows it, attaches a scroll listener and schedules a check 100 ms later, and every
 * time scrolling goes idle the pending check is replaced with a new one. The check walks the
 * visible rows of a LinearLayoutManager and, in the first row at least half visible on screen,
 * asks its VideoPreviewBinding items to play. The one that plays is kept as
 * currentPlayingComponent, and the previous one is stopped. onPause, onResume and stopPreview act
 * only on that component.
 */
package com.cylara.views

import android.graphics.Rect

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylara.adapters.component.ComponentItem
import com.cylara.adapters.component.VideoPreviewBinding
import com.cylara.adapters.core.BasicAdapter
import com.cylara.preferences.PreviewPreference

open class PreviewHelper() {
    protected var recyclerView: RecyclerView? = null
        private set
    private var checkPreviewTask: PreviewRunnable? = null
    private val scrollListener = PreviewScrollListener()
    var currentPlayingComponent: VideoPreviewBinding? = null
        private set

    fun setupScrollListenerForPreview(recyclerView: RecyclerView) {
        // With previews disabled, no listener is attached and the recyclerView field keeps its old
        // value.
        if (!PreviewPreference.shouldPlayPreview()) return
        // Runs while the field still holds any previous RecyclerView, so that view's pending check
        // is cancelled.
        stopPreview()
        checkPreviewTask = PreviewRunnable()
        recyclerView.addOnScrollListener(scrollListener)
        // The check is posted before the field is assigned; this works because the runnable reads
        // recyclerView only when it runs, 100 ms later.
        onRecyclerViewScroll(recyclerView)
        this.recyclerView = recyclerView
    }

    fun removeScrollListenerForPreview(recyclerView: RecyclerView) {
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.removeCallbacks(checkPreviewTask)
        stopPreview()
        this.recyclerView = null
    }

    fun onPause() {
        currentPlayingComponent?.pausePreview()
    }

    fun onResume() {
        currentPlayingComponent?.resumePreview()
    }

    fun stopPreview() {
        recyclerView?.removeCallbacks(checkPreviewTask)
        currentPlayingComponent?.stopPreview()
        currentPlayingComponent = null
    }

    private fun onRecyclerViewScroll(recyclerView: RecyclerView) {
        recyclerView.removeCallbacks(checkPreviewTask)
        // Removing first keeps one pending check, so a burst of idle states within 100 ms yields a
        // single check.
        recyclerView.postDelayed(checkPreviewTask, 100)
    }

    open fun checkForPreview(): Boolean {
        val layoutManager = recyclerView?.layoutManager ?: return false
        if (layoutManager is LinearLayoutManager) {
            val firstIndex = layoutManager.findFirstVisibleItemPosition()
            val lastIndex = layoutManager.findLastVisibleItemPosition()
            // Adapters other than BasicAdapter never get a preview.
            val adapter = recyclerView?.adapter as? BasicAdapter<*, *> ?: return false
            val recyclerRect = Rect()
            recyclerView?.getGlobalVisibleRect(recyclerRect)
            for (i in firstIndex..lastIndex) {
                val rect = Rect()
                val view = layoutManager.findViewByPosition(i)
                val visible = view?.getGlobalVisibleRect(rect) ?: continue
                if (!visible) continue
                val area = rect.width() * rect.height()
                val totalArea = view.measuredWidth * view.measuredHeight
                // Visible area over measured area, e.g. 9000 visible pixels of a 100×200 view
                // gives 0.45, which is skipped.
                val percentage = area.toFloat() / totalArea

                if (percentage < 0.5F) {
                    continue
                } else if (findAndPlayVideoComponent(i, adapter)) {
                    return true
                }
            }
        }
        else return false

        return false
    }

    protected fun findAndPlayVideoComponent(position: Int, adapter: BasicAdapter<*, *>): Boolean {
        // Guards against stale positions such as -1 (NO_POSITION) from
        // findFirstVisibleItemPosition on an empty list.
        if (position < 0 || position >= adapter.itemCount) return false
        when (val adapterItem = adapter.getItem(position)) {
            is VideoPreviewBinding -> {
                return playPreviewIfPossible(adapterItem)
            }
            is ComponentItem -> {
                // Within a ComponentItem, the first component that plays wins and the rest are
                // left alone.
                for (component in adapterItem.components) {
                    if (component is VideoPreviewBinding) {
                        if (playPreviewIfPossible(component)) return true
                    }
                }
            }
        }
        return false
    }

    private fun playPreviewIfPossible(videoComponent: VideoPreviewBinding): Boolean {
        // An already-playing component counts as success without being restarted.
        if (videoComponent.isPlaying || videoComponent.playPreviewIfPossible()) {
            // Switching components stops the old preview before the new one is recorded, so at
            // most one tracked preview plays.
            if (currentPlayingComponent != videoComponent) {
                currentPlayingComponent?.stopPreview()
                currentPlayingComponent = videoComponent
            }
            return true
        }
        return false
    }

    private inner class PreviewScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                // Only the idle state triggers a check; dragging and settling do not.
                RecyclerView.SCROLL_STATE_IDLE -> onRecyclerViewScroll(recyclerView)
            }
        }
    }

    private inner class PreviewRunnable : Runnable {
        override fun run() {
            checkForPreview()
        }
    }
}
