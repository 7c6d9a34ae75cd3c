/*
 * Hosts a video view inside a container and keeps it connected to a PlaybackTargetManager and a
 * media controller. createVideoView builds a new view, hands it to the manager and container, and
 * attaches the prepare, completion, error and tap listeners. Subclasses must assign the lateinit
 * container, controller and manager before createVideoView runs. On stop the view saves its
 * position and releases the player. On start it rebuilds the view, reloads the manager and seeks
 * back to that position. Pause and resume leave playback alone when audio should continue in
 * picture-in-picture.
 */
package com.cylara.views

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.cylara.model.structures.NBCVideoInfo
import com.cylara.video.NBCExoMediaVideoView
import com.cylara.video.NBCExoPlayerErrorListener
import com.cylara.video.NBCMediaPlayerErrorListener
import com.cylara.video.captions.CaptionsHelper
import com.cylara.video.captions.NoOpCaptionsHelper

abstract class VideoPlayerView
constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : FrameLayout(context, attrs, defStyleAttr)
{
    // Saved in onAppBackgrounded and restored in onAppRestored. It stays 0 until the first stop.
    private var lastPosition: Long = 0

    protected lateinit var videoController: NBCMediaController
    protected lateinit var videoContainer: ViewGroup
    protected lateinit var videoView: NBCExoMediaVideoView
    protected lateinit var playbackTargetManager: PlaybackTargetManager
    var videoInfo: NBCVideoInfo? = null
    var listener: Listener? = null

    // A no-op helper is used until a subclass assigns another one.
    protected var captionsHelper: CaptionsHelper = NoOpCaptionsHelper("", TextView(context))

    protected open fun createVideoView() {
        videoView = NBCExoMediaVideoView(context)
        playbackTargetManager.setVideoView(videoView)
        // Clears the previous view so that restoring does not stack players in the container.
        videoContainer.removeAllViews()
        videoContainer.addView(videoView)

        videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mediaPlayer: MediaPlayer?) {
                onVideoViewPrepared(mediaPlayer)
            }
        })

        videoView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mediaPlayer: MediaPlayer?) {
                listener?.onVideoCompleted()
            }
        })

        // Both error listeners receive videoInfo as it is now. Assigning videoInfo later reaches
        // them only if createVideoView runs again.
        videoView.setOnErrorListener(NBCMediaPlayerErrorListener(videoInfo, videoView))
        videoView.addExoPlayerListener(NBCExoPlayerErrorListener(videoInfo, videoView))

        // Tapping the player toggles the media controller
        setOnClickListener(object: OnClickListener {
            override fun onClick(view: View?) : Unit {
                if (videoController.isShowing()) {
                    videoController.hide()
                } else {
                    videoController.show()
                }
            }
        })
    }

    // Clears the controller's buffering state once the player reports it is prepared.
    protected open fun onVideoViewPrepared(mp: MediaPlayer?) {
        videoController.setIsBuffering(false)
    }

    open fun onStop() {
        onAppBackgrounded()
    }

    open fun onStart() {
        onAppRestored()
    }

    fun getPlaybackTimeMillis(): Long {
        return videoView.currentPosition.toLong()
    }

    open fun onPause(continueAudioInPip: Boolean) {
        if (!continueAudioInPip) {
            playbackTargetManager.pauseVideoAndAd()
        }
    }

    open fun onResume(continueAudioInPip: Boolean) {
        if (!continueAudioInPip) {
            playbackTargetManager.playVideoAndAd()
        }
    }

    private fun onAppBackgrounded() {
        pauseVideo()
        // The position is read before release, while the player still holds it.
        lastPosition = videoView.currentPosition.toLong()
        videoView.release()
    }

    private fun onAppRestored() {
        // onStop released the old view, so a new one is built first. The saved position is then
        // applied to it and narrowed to Int for seekTo.
        createVideoView()
        playbackTargetManager.reload()
        videoView.seekTo(lastPosition.toInt())
    }

    private fun pauseVideo() {
        playbackTargetManager.pauseLocal()
    }

    fun systemPipPlayVideoAd() {
        playbackTargetManager.playVideoAndAd()
    }

    fun systemPipPauseVideoAd() {
        playbackTargetManager.pauseVideoAndAd()
    }

    interface Listener {
        fun onVideoCompleted()
    }
}
