/*
 * Handles MediaPlayer errors for a news video by splitting on whether playback had begun. If the
 * view's position is past zero, it shows a retrying toast, tracks a mid-play error and, after ten
 * seconds of playback, reloads and restarts the video. Otherwise it checks the active network,
 * shows a matching toast and tracks a failed start with the network type and state.
 */
package com.brarelia.newsappcommon.video

import android.media.MediaPlayer
import android.net.NetworkInfo
import android.widget.Toast
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.NewsItem

/**
 * A reusable default-implementation for the error-handling MediaPlayer.OnErrorListener.
 */
open class NBCMediaPlayerErrorListener(private val vidItem: NewsItem, val videoView: NBCExoMediaVideoView) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {

        NBCLog.e("VideoErrorHelper", "Failed to play video: ${vidItem.id}")
        NBCLog.e("VideoErrorHelper", "contentSrc: ${vidItem.contentSrc}")

        // Stays UNKNOWN when there is no active network, so the did-not-start event carries
        // UNKNOWN in that case.
        var netState = NetworkInfo.State.UNKNOWN

        if (videoView.currentPosition > 0) {
            Toast.makeText(context, "${context.resources.getString(R.string.network_failure_video)} ${context.resources.getString(R.string.retrying)}", Toast.LENGTH_LONG).show()

            eventTracker.trackEventVideoErrorDuringPlay(what, extra, videoView.currentPosition, vidItem.id, vidItem.contentSrc)

            // Reload the video and play it again
            if (videoView.currentPosition > MINIMUM_ERROR_PLAYBACK_DURATION) {
                // A position of 4000 ms only toasts and tracks, while 15000 ms also reloads and
                // restarts.
                videoView.reloadVideo()
                // Posting defers start until the view's message queue runs it, after the reload
                // call has returned.
                videoView.post({ videoView.start() })
            }
        } else {
            var netType: String
            val netInfo = connectivityHelper.getActiveNetworkInfo(context)
            if (netInfo == null) {
                NBCLog.w("DEBUG", "mp error no net")
                netType = "no internet connection"
                Toast.makeText(context, R.string.network_failure_video_no_conn, Toast.LENGTH_LONG).show()
            } else {
                NBCLog.w("DEBUG", "mp error something else")
                netType = connectivityHelper.getNetTypeStringForCode(netInfo.type)
                netState = netInfo.state
                Toast.makeText(context, R.string.network_failure_video, Toast.LENGTH_LONG).show()
            }

            eventTracker.trackEventVideoErrorDidNotStart(what, extra, netType, netState, vidItem.id, vidItem.contentSrc)
        }

        // prevents error dialog from being created
        return true
    }
}
