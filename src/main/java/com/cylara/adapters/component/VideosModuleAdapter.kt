/*
 * Supplies a horizontally repeating strip of video tiles: every adapter position is wrapped modulo
 * the list size, so each index maps back into videos. The click listener is built in
 * onAttachedToRecyclerView, which must run before any bind because that lateinit field is set only
 * there. A click posts a route event with the header, the full list and the wrapped index, then
 * records a video-tapped engagement.
 */
package com.cylara.adapters.component

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.adapters.core.BasicAdapter
import com.cylara.injection.AppModule
import com.cylara.model.structures.Video
import com.cylara.utils.ApptentiveEvent
import com.cylara.utils.ApptentiveHelper

class VideosModuleAdapter(private val videos: List<Video>, private val header: String)
    : BasicAdapter<VideosModuleItemHolder, VideosModuleItemHolder>() {

    private lateinit var holderClickListener: ContentItemPreviewHolder.OnItemClickListener

    private lateinit var recyclerView: RecyclerView

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideosModuleItemHolder {
        return VideosModuleItemHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.tile_videos_module_item, parent, false))

    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        holderClickListener = object: ContentItemPreviewHolder.OnItemClickListener {
            override fun itemClicked(position: Int) {
                // Wraps the endless position back to a real index, e.g. 5 videos and position 12
                // give index 2.
                AppModule.eventBus.post(MainActivity.RoutePlaylistEvent(header, videos, position % videos.size))
                ApptentiveHelper.engage(recyclerView.context, ApptentiveEvent.VIDEO_TAPPED)
            }
        }
    }

    override fun onBindViewHolder(holder: VideosModuleItemHolder, position: Int) {
        holder.bind(videos[position % videos.size], holderClickListener)
    }

    // Non-empty lists repeat endlessly
    override fun getItemCount(): Int {
        // An empty list reports 0 items, so the modulo by videos.size in binding and clicks never
        // runs with a zero divisor.
        return if(videos.isNotEmpty()) Int.MAX_VALUE else videos.size
    }

    override fun getItem(position: Int): VideosModuleItemHolder {
        // Returns the holder the RecyclerView currently has laid out at that position rather than
        // a data item.
        return recyclerView.findViewHolderForAdapterPosition(position) as VideosModuleItemHolder
    }
}
