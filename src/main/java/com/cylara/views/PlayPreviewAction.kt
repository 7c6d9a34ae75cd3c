/*
 * Runs as a no-argument function. Storing the uri on the view lets a repeat call for the uri
 * already playing return early.
 */
package com.cylara.views

import android.net.Uri
import android.view.View

// Plays the given uri muted and looping, fading the view in once prepared.
internal class PlayPreviewAction(private val uri: Uri,
                                 private val outer: NBCScalableVideoView): () -> Unit {
    override fun invoke() {
        if (outer.isPlaying() && outer.uri == uri) {
            return
        }
        outer.uri = uri
        outer.setDataSource(outer.context, uri)
        outer.setLooping(true)
        outer.setVolume(0f, 0f)
        outer.invalidate()
        outer.prepareAsync {
            outer.start()
            // Cancels a pending fade-out from stop, whose end action would otherwise hide the view
            // again.
            outer.animate().cancel()
            outer.visibility = View.VISIBLE
            outer.animate().alpha(1f)
        }
    }
}
