/*
 * Adapts a list of videos into tiles; every tile shares one click listener that posts a playlist
 * routing event on the app event bus carrying the header, the full list and the tapped position.
 */
package com.cylara.adapters.component

import com.cylara.adapters.component.ContentItemPreviewHolder.OnItemClickListener
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.activities.MainActivity
import com.cylara.databinding.TileVideosModuleItemBinding
import com.cylara.injection.AppModule
import com.cylara.model.structures.Video

class VideosAdapter(
    private val videos: List<Video>,
    private val header: String
) : RecyclerView.Adapter<VideosItemHolder>() {
    private var holderClickListener: OnItemClickListener =
        object : OnItemClickListener {
            override fun itemClicked(position: Int) {
                // The modulo keeps the index inside the list size, e.g. position 5 with 3 videos
                // becomes 2.
                AppModule.eventBus.post(MainActivity.RoutePlaylistEvent(header, videos, position % videos.size))
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VideosItemHolder(
        TileVideosModuleItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    override fun getItemCount() = videos.size

    override fun onBindViewHolder(holder: VideosItemHolder, position: Int) {
        holder.bind(videos[position], holderClickListener)
    }

}
