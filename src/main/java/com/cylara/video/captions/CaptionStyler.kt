package com.cylara.video.captions

import android.util.TypedValue
import android.view.accessibility.CaptioningManager
import android.widget.TextView
import com.cylara.R

/**
 * Styles the caption text of the players after the system's captioning settings: text size by
 * the font scale, text colour, typeface and background colour by the user's caption style.
 */
interface CaptionStyler {
    /** Colour behind caption text, used for the spans CaptionsHelper draws. */
    var backgroundColor: Int

    fun setupCaptionStyle(captionView: TextView)

    /** The caption font size times the system font scale, e.g. 1.5 makes the text half as big again. */
    fun setCaptionFontScale(captionView: TextView, fontScale: Float) {
        val size = captionView.resources.getDimension(R.dimen.caption_font_size)
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * fontScale)
    }

    /** Only the parts the user's style sets are applied. */
    fun setCaptionStyle(captionView: TextView, style: CaptioningManager.CaptionStyle) {
        if (style.hasForegroundColor()) captionView.setTextColor(style.foregroundColor)
        if (style.hasBackgroundColor()) backgroundColor = style.backgroundColor
        style.typeface?.let { captionView.typeface = it }
    }
}
