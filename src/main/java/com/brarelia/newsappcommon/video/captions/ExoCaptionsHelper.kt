/*
 * Connects captions to an ExoMedia video view. Enabling turns on the view's captions and installs
 * a listener that renders each batch of cues, and disabling turns captions off and removes that
 * listener.
 */
package com.brarelia.newsappcommon.video.captions

import android.widget.TextView
import com.devbrackets.android.exomedia.EMVideoView
import com.devbrackets.android.exomedia.listener.CaptionListener
import com.google.android.exoplayer.text.Cue
import com.brarelia.newsappcommon.model.storables.NewsItem

class ExoCaptionsHelper(private val videoView: EMVideoView,
                        newsItem: NewsItem,
                        captionsView: TextView
) : CaptionsHelper(newsItem, captionsView) {

    override fun onEnableCaptions() {
        captionsAvailable = true
        videoView.setCaptionsEnabled(true)
        videoView.setCaptionsListener(object : CaptionListener {
            override fun onCues(list: MutableList<Cue>?) {
                // Cue texts are joined one per line, and a null list throws on the !! call.
                populateCaption(captionsView, list!!.joinToString("\n") { it.text })
            }
        })
    }

    override fun onDisableCaptions() {
        videoView.setCaptionsEnabled(false)
        videoView.setCaptionsListener(null)
    }

    override fun onPrepareCaptions() {}
}
