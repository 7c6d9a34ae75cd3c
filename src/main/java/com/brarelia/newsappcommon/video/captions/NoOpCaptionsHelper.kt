/*
 * Fills the CaptionsHelper hooks with empty bodies, so enabling, disabling or preparing captions
 * does nothing.
 */
package com.brarelia.newsappcommon.video.captions

import android.widget.TextView

import com.brarelia.newsappcommon.model.storables.NewsItem

class NoOpCaptionsHelper(newsItem: NewsItem, captionsView: TextView) : CaptionsHelper(newsItem, captionsView) {
    override fun onEnableCaptions() {
        // No op
    }

    override fun onDisableCaptions() {
        // No op
    }

    override fun onPrepareCaptions() {
        // No op
    }
}
