/*
 * Fades a looping, muted video in and out on an NBCScalableVideoView, with the stopped flag shared
 * by both paths. Play clears stopped, prepares asynchronously, and fades in only if no stop came
 * during preparation. Stop sets the flag, stops the player if it is playing, and fades to alpha 0
 * before setting the view to GONE. Both bodies run inside safely.
 */
package com.cylara.utils

import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import com.cylara.views.NBCScalableVideoView

class ScalableVideoViewHelper(internal val view:NBCScalableVideoView) {

    /**
     * Starts true, so a stop before any play does nothing.
     */
    internal var stopped = true

    fun stopVideoWithAnimation() {
        safely {

            // Makes repeated stop calls no-ops, so the fade-out runs once per play.
            if (stopped) return@safely

            stopped = true
            view.apply {

                if (isPlaying()) {
                    stopPlayer()
                }

                // Cancels any running fade-in, so the fade-out starts from the current alpha.
                animate().cancel()
                animate()
                        .alpha(0f)
                        .withEndAction(object: Runnable {
                                override fun run() {
                                    view.visibility = View.GONE
                                }
                        })
            }
        }
    }

    fun playVideoWithAnimation(uri: Uri) {
        safely {
            // An empty URI, or a view that is already playing, leaves the state unchanged.
            if (uri.toString().length > 0 && !view.isPlaying()) {
                stopped = false
                view.apply {
                    setDataSource(context, uri)
                    setLooping(true)
                    invalidate()
                    prepareAsync(object: MediaPlayer.OnPreparedListener {
                        override fun onPrepared(player: MediaPlayer) {
                            // A stop that arrives while preparing wins, so the video is never
                            // shown or started.
                            if (stopped) return
                            view.animate().cancel()
                            view.visibility = View.VISIBLE
                            view.animate()
                                    .alpha(1f)

                            // Volume 0 on both channels keeps the video silent.
                            player.setVolume(0f, 0f)
                            player.start()
                        }
                    })
                }
            }
        }
    }
}
