/*
 * Applies the user's caption preferences to a TextView: text size scaled by a stored factor, an
 * ARGB text color, a shadow edge style, and a background color kept in a property. The preferences
 * and context come from D.I() when the styler is constructed. backgroundColor matches the saved
 * settings only after setupCaptionStyle has run.
 */
package com.brarelia.tv.util

import android.content.SharedPreferences
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.widget.TextView
import com.brarelia.newsappcommon.video.captions.CaptionStyler
import com.brarelia.tv.injection.D
import com.brarelia.tv.R

class TVCaptionStyler : CaptionStyler {

    private val prefs: SharedPreferences = D.I().sharedPreferences

    override var backgroundColor = ContextCompat.getColor(D.I().context, android.R.color.black)

    override fun setupCaptionStyle(captionView: TextView) {
        val sizeMod = prefs.getFloat("captions_size", 1.0f)

        // A stored factor of 1.5 on a dimension of 20 gives a size of 30.
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, D.I().resources.getDimension(R.dimen.caption_font_size) * sizeMod)

        // Masking with 0xFFFFFF drops any stored alpha, so opacity comes only from
        // captions_opacity. White with opacity 128 gives 0x80FFFFFF. Opacity must stay within
        // 0–255 to fit the top byte.
        val fontColor = prefs.getInt("captions_color", Color.WHITE) and 0xFFFFFF
        val fontOpacityPref = prefs.getInt("captions_opacity", 255)
        val fontOpacity = fontOpacityPref shl 24
        captionView.setTextColor(fontColor or fontOpacity)

        val bkColor = prefs.getInt("captions_bg_color", Color.BLACK) and 0xFFFFFF
        val bkOpacity = prefs.getInt("captions_bg_opacity", 255) shl 24
        backgroundColor = bkColor or bkOpacity

        // The stored value is an enum ordinal, and a value outside EdgeStyle's range makes the
        // array lookup throw.
        val edgeStyle = prefs.getInt("captions_edge", CaptionsPreferenceHelper.EdgeStyle.NONE.ordinal)
        val style = CaptionsPreferenceHelper.EdgeStyle.values()[edgeStyle]
        // Any other style sets a zero-radius shadow, which clears one left on the same view by an
        // earlier call.
        when (style) {
            CaptionsPreferenceHelper.EdgeStyle.DROP_SHADOW -> captionView.setShadowLayer(4F, 3F, 3F, Color.BLACK)
            CaptionsPreferenceHelper.EdgeStyle.OUTLINE -> captionView.setShadowLayer(4F, 0F, 0F, Color.BLACK)
            else -> captionView.setShadowLayer(0F, 0F, 0F, 0)
        }
    }
}
