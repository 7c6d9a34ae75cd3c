/*
 * Controls a scalable video view for a given uri, with preview play, stop, pause and resume all
 * acting on the last bound view. Play and stop are handed to action objects run through safely,
 * while pause and resume call the view directly inside safely. Binding registers a release
 * listener, so releasing the view also stops playback.
 */
package com.cylara.adapters.component

import android.content.Context
import android.net.Uri
import androidx.annotation.IdRes
import com.cylara.utils.safely
import com.cylara.views.NBCScalableVideoView

class VideoComponent(
        val context: Context,
        val videoUri: Uri,
        val shouldLoop: Boolean,
        @IdRes layoutResId: Int
) : Component<NBCScalableVideoView>(layoutResId, NBCScalableVideoView::class.java), VideoPreviewBinding {

    var view: NBCScalableVideoView? = null
    /**
     * Read from the bound view on each call; false while no view is bound.
     */
    override val isPlaying: Boolean
        get() = view?.isPlaying ?: false
    var stopped = true

    override fun onBind(view: NBCScalableVideoView) {
        this.view = view
        view.setOnReleaseListener(object : NBCScalableVideoView.OnReleaseListener {
            override fun onRelease() {
                stopVideo()
            }
        })
    }

    override fun onUnbind(view: NBCScalableVideoView) {
        // Playback is stopped before the base unbind runs.
        stopVideo()
        super.onUnbind(view)
    }

    fun playVideo() {
        safely(PlayVideoAction(this))
    }

    fun stopVideo() {
        safely(StopVideoAction(this))
    }

    private fun pauseVideo() {
        safely {
            view?.pause()
        }
    }

    private fun resumeVideo() {
        safely {
            view?.start()
        }
    }

    override fun playPreviewIfPossible(): Boolean {
        playVideo()
        // playVideo runs in every case, but the result is true only when the uri string is
        // non-empty and a view is bound. Before onBind, for example, the result is false.
        return videoUri.toString().isNotEmpty() && view != null
    }

    override fun stopPreview() {
        stopVideo()
    }

    override fun pausePreview() {
        pauseVideo()
    }

    override fun resumePreview() {
        resumeVideo()
    }
}
