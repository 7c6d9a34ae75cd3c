/*
 * Wraps ScalableVideoView so that playback calls made while no media player exists do nothing. It
 * remembers the last uri for PlayPreviewAction's restart check, and lets a listener hear of
 * release before the player is torn down.
 */
package com.cylara.views

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.yqritc.scalablevideoview.ScalableVideoView

class NBCScalableVideoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0) : ScalableVideoView(context, attrs, defStyle) {

    internal var uri: Uri? = null

    var onReleaseListener: NBCScalableVideoView.OnReleaseListener? = null

    override fun release() {
        onReleaseListener?.onRelease()
        super.release()
    }

    override fun isPlaying(): Boolean {
        return if (mMediaPlayer == null) { false } else super.isPlaying()

    }

    override fun stop() {
        stopPlayer()
        // Cancelling first stops a running fade-in from overriding this fade-out, and the view is
        // hidden only once alpha reaches zero.
        animate().cancel()
        animate().alpha(0f).withEndAction {
            visibility = View.GONE
        }
    }

    fun stopPlayer() {
        if (mMediaPlayer != null) { super.stop() }
    }

    override fun pause() {
        if (mMediaPlayer != null) { super.pause() }
    }

    fun resume() {
        if (mMediaPlayer != null) { start() }
    }

    interface OnReleaseListener {
        fun onRelease()
    }

}
