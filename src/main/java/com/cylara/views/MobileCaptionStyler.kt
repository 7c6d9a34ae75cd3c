/*
 * Styles a caption TextView from the system captioning settings and keeps it in step when those
 * settings change.
 */
package com.cylara.views

import android.content.Context
import android.view.accessibility.CaptioningManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.video.captions.CaptionStyler

class MobileCaptionStyler : CaptionStyler {
    /**
     * Read once at construction through the application context.
     */
    override var backgroundColor = ContextCompat.getColor(AppModule.context, R.color.caption_bg)

    /**
     * Registers the change listener first, then applies the current font scale and style, so the
     * view starts correct and later system changes arrive through the listener.
     */
    override fun setupCaptionStyle(captionView: TextView) {
        val captionManager = AppModule.context.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager
        captionManager.addCaptioningChangeListener(object : CaptioningManager.CaptioningChangeListener() {
            override fun onFontScaleChanged(fontScale: Float) {
                setCaptionFontScale(captionView, fontScale)
            }

            override fun onUserStyleChanged(userStyle: CaptioningManager.CaptionStyle) {
                setCaptionStyle(captionView, userStyle)
            }
        })
        setCaptionFontScale(captionView, captionManager.fontScale)
        setCaptionStyle(captionView, captionManager.userStyle)
    }
}
