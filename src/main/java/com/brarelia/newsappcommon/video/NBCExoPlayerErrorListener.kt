/*
 * Handles ExoMedia player callbacks by acting only on errors: each error is reported as a nonfatal
 * crash, tracked with the item's id and source, and shown as a long toast.
 */
package com.brarelia.newsappcommon.video

import android.widget.Toast
import com.devbrackets.android.exomedia.listener.ExoPlayerListener
import com.brarelia.newsappcommon.model.storables.NewsItem

class NBCExoPlayerErrorListener(private val vidItem: NewsItem) : ExoPlayerListener {

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        // noop.
    }

    override fun onError(e: Exception) {
        crashManager.reportNonfatal(e, "exoplayerListener:onError")
        // e.message may be null, and it is passed to the tracker unchanged.
        eventTracker.trackEventExoplayerError(e.message, vidItem.id, vidItem.contentSrc)
        Toast.makeText(context, "Problem loading video.", Toast.LENGTH_LONG).show()
    }

    override fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // noop.
    }
}
