package com.brarelia.newsappcommon.video.captions

import android.widget.TextView

/**
 * Supplies caption text styling; backgroundColor is applied as a span behind caption text.
 */
interface CaptionStyler {

    val backgroundColor: Int

    /**
     * Sets the caption style on the given view
     *
     * @param view The view to populate styles for
     */
    fun setupCaptionStyle(view: TextView)
}
