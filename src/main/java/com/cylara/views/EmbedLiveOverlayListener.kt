package com.cylara.views

import com.cylara.activities.MainActivity
import com.cylara.activities.embedlivevideo.VideoDisplayMode

/**
 * Tells the activity's live embed model when the overlay's live player closes: a player closed
 * while fullscreen goes back to its tile.
 */
class EmbedLiveOverlayListener(private val activity: MainActivity) : PipView.OnPipCloseListener {
    override fun onClose() {
        val viewModel = activity.embedLiveVideoViewModel
        if (viewModel.currentDisplayMode == VideoDisplayMode.FULLSCREEN) viewModel.setEmbedMode()
    }
}
