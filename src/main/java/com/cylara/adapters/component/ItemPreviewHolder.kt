/*
 * Base row holder that controls a video preview in the row's videoView. Subclasses set preview
 * during binding. Play, pause, resume and stop all act on that view, with starting and stopping
 * going through a helper created when the holder is built.
 */
package com.cylara.adapters.component

import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.utils.ScalableVideoViewHelper
import com.cylara.views.NBCScalableVideoView

abstract class ItemPreviewHolder(view: View) : RecyclerView.ViewHolder(view), VideoPreviewBinding {

    /**
     * The video view is looked up once from the row layout when the holder is constructed.
     */
    private val videoViewHelper = ScalableVideoViewHelper(itemView.findViewById(R.id.videoView))
    open var preview: Uri? = null

    override val isPlaying: Boolean
        get() = itemView.findViewById<NBCScalableVideoView>(R.id.videoView).isPlaying

    /**
     * Declared final, so every subclass stops previews the same animated way.
     */
    final override fun stopPreview() {
        videoViewHelper.stopVideoWithAnimation()
    }

    override fun pausePreview() {
        itemView.findViewById<NBCScalableVideoView>(R.id.videoView).pause()
    }

    override fun playPreviewIfPossible(): Boolean {
        val uri = when {
            preview == null -> null
            itemView.findViewById<NBCScalableVideoView>(R.id.videoView) == null -> null
            else -> preview
        }

        // Starts playback with the stored preview and returns true. Returns false when there is
        // nothing to play.
        return uri?.let { videoViewHelper.playVideoWithAnimation(it);  true } ?: false
    }

    override fun resumePreview() {
        itemView.findViewById<NBCScalableVideoView>(R.id.videoView).resume()
    }
}
