/*
 * Hands the playlists and click callback to the VideoPlaylistView found by its view id whenever
 * the component is bound.
 */
package com.cylara.adapters.component

import com.cylara.R
import com.cylara.model.structures.Video
import com.cylara.views.VideoPlaylistView

class VideoPlaylistComponent(
    private val playlists: List<*>,
    private val itemClick: ((List<*>, Int) -> Unit),
    viewId: Int = R.id.video_playlist_view
): Component<VideoPlaylistView>(viewId, VideoPlaylistView::class.java) {
    override fun onBind(view: VideoPlaylistView) {
        view.setItems(playlists.filterIsInstance<Video>()) { index, _ -> itemClick(playlists, index) }
    }
}
