package com.cylara.fragments

import android.view.MotionEvent
import android.view.View
import com.cylara.adapters.component.InfiniteComponentPagerAdapter
import com.cylara.databinding.FragmentWatchBinding

/**
 * A tap on a playlist tile of the watch tab brings that playlist (and its video list) to the
 * middle.
 */
class PlaylistTouchListener(private val binding: FragmentWatchBinding) : InfiniteComponentPagerAdapter.ItemTouchListener {
    override fun onItemTouch(position: Int, view: View, event: MotionEvent): Boolean {
        // Only a side tile takes the gesture; the pager still takes over a drag (the tile gets a cancel).
        if (position == binding.playlistsPager.currentItem) return false
        if (event.actionMasked == MotionEvent.ACTION_UP) binding.playlistsPager.setCurrentItem(position, true)
        return true
    }
}
