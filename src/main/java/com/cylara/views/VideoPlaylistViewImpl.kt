/*
 * Plain playlist view that inflates its own layout and hands its RecyclerView to
 * VideoPlaylistView, keeping the default header size.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.cylara.databinding.VideoPlaylistViewBinding

class VideoPlaylistViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : VideoPlaylistView(context, attrs, defStyleAttr) {

    var binding: VideoPlaylistViewBinding =
        VideoPlaylistViewBinding.inflate(LayoutInflater.from(context), this, true)

    override val videosList: RecyclerView = binding.videosList

    init {
        // This runs after videosList is assigned above, which the snap helper needs.
        setGravityPagerSnapHelper()
    }
}
