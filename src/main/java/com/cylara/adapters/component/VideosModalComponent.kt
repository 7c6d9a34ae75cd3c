/*
 * On each bind, passes a fixed list of videos and a click callback taking an Int and a View into a
 * VideosModal.
 */
package com.cylara.adapters.component

import android.view.View
import androidx.annotation.IdRes
import com.cylara.model.structures.Video
import com.cylara.views.VideosModal
import com.renravel.msnbc.R

class VideosModalComponent(private val playlists: List<Video>, private val itemClick: (Int, View) -> Unit, @IdRes layoutResId: Int = R.id.videos_modal) : Component<VideosModal>(layoutResId, VideosModal::class.java) {

    override fun onBind(view: VideosModal) {
        view.setItems(playlists, itemClick)
    }
}
