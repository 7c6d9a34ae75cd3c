/*
 * Shows videos in a RecyclerView that snaps page by page to its top edge. Subclasses must call
 * setup after the list is in their layout and before setItems or addScrollListener, because both
 * use the lateinit list. setItems wraps each Video in a component item with a tile layout, the
 * header size and a click callback that carries its index.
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

abstract class VideosModal
@JvmOverloads constructor(context: Context,
                          attrs: AttributeSet? = null,
                          defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr)
{
    protected lateinit var videosList: RecyclerView
    var isScrolling: Boolean = false
    // Read once from resources when the view is constructed. Subclasses change it by overriding
    // getHeaderSize.
    private val headerSize = getResources().getDimension(R.dimen.video_label_size)

    protected open fun getHeaderSize(): Float {
        return headerSize
    }

    protected fun setup() {
        videosList = findViewById<RecyclerView>(com.renravel.msnbc.R.id.videos_list)

        val snapHelper = GravityPagerSnapHelper(Gravity.TOP)
        snapHelper.attachToRecyclerView(videosList)
    }

    fun setItems(playlists: List<Video>, itemClick: (index: Int, view: View) -> Unit) {
        val items = mutableListOf<Any>()
        // Only the final item gets the "last" tile. For example, with three videos, indices 0 and
        // 1 use the regular tile and index 2 the last one. An empty list produces an empty
        // adapter.
        playlists.forEachIndexed{ index, value ->
            items.add(
                    videoComponentItem(
                            if (index == playlists.size - 1)
                                R.layout.tile_watch_video_item_last
                            else
                                R.layout.tile_watch_video_item,
                            value,
                            {v -> itemClick(index, v)},
                            getHeaderSize()
                    )
            )
        }

        videosList.setAdapter(ComponentAdapter(BasicListCollector(items)))
    }

    fun addScrollListener(videosListScrollListener: RecyclerView.OnScrollListener) {
        videosList.addOnScrollListener(videosListScrollListener)
    }
}
