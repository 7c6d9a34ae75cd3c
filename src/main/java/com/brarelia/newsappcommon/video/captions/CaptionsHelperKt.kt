@file:JvmName("CaptionsHelperKt")

package com.brarelia.newsappcommon.video.captions

import android.media.MediaPlayer
import android.os.Build
import android.view.View
import android.widget.TextView
import com.devbrackets.android.exomedia.EMVideoView
import com.brarelia.newsappcommon.model.storables.NewsItem

@JvmField
var VIDEO_CAPTIONS_PREF = "VideoCaptionsEnabled"

/**
 * The MediaPlayer helper needs JELLY_BEAN or later; otherwise an EMVideoView gets the Exo helper,
 * else captions do nothing.
 */
fun captionsHelperFor(newsItem: NewsItem,
                      mediaPlayer: MediaPlayer?,
                      videoView: View,
                      captionsView: TextView): CaptionsHelper {
    return when {
        mediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN -> {
            MediaPlayerCaptionsHelper(mediaPlayer, newsItem, captionsView)
        }
        videoView is EMVideoView -> {
            ExoCaptionsHelper(videoView, newsItem, captionsView)
        }
        else -> {
            NoOpCaptionsHelper(newsItem, captionsView)
        }
    }
}
