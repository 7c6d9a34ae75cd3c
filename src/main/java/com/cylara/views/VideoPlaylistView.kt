/*
 * Base for video lists. Subclasses provide the RecyclerView, and this class fills it with one
 * video component per item. It can also attach top-aligned page snapping and scroll listeners.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.github.rubensousa.gravitysnaphelper.GravityPagerSnapHelper
import com.cylara.R
import com.cylara.adapters.component.ComponentAdapter
import com.cylara.adapters.component.videoComponentItem
import com.cylara.adapters.core.BasicListCollector
import com.cylara.model.structures.Video

/**
 * A scrollable list of videos presented in a RecyclerView, each item given the header size.
 */
abstract class VideoPlaylistView(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : FrameLayout(context, attrs, defStyleAttr) {

    // Subclasses may override the header size
    protected open val headerSize = resources.getDimension(R.dimen.video_label_size)

    protected abstract val videosList: RecyclerView
    /**
     * Must be called from a subclass init block, not from here, because base initializers run
     * before the subclass assigns videosList.
     */
    protected fun setGravityPagerSnapHelper() {
        val gravitySnapHelper = GravityPagerSnapHelper(Gravity.TOP)
        gravitySnapHelper.attachToRecyclerView(videosList)
    }

    var isScrolling = false

    fun setItems(playlists: List<Video>, itemClick: (Int, View?) -> Unit) {
        // Each call builds a new adapter that replaces the previous list. The last video gets its
        // own layout: with 3 videos, indices 0 and 1 use tile_watch_video_item and index 2 uses
        // tile_watch_video_item_last. Each click lambda captures its index, so itemClick receives
        // the position and the clicked view.
        videosList.adapter = ComponentAdapter(BasicListCollector(playlists.mapIndexed {
                index, video ->
            videoComponentItem(
                if (index == playlists.size - 1) R.layout.tile_watch_video_item_last else R.layout.tile_watch_video_item,
                video, { itemClick(index, it) }, headerSize) } ))
    }

    fun addScrollListener(videosListScrollListener: RecyclerView.OnScrollListener) {
        // Listeners are added, not replaced; each call registers one more.
        videosList.addOnScrollListener(videosListScrollListener)
    }
}
