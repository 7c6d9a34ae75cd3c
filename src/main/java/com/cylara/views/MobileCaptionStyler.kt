/*
 * Styles a caption TextView from the system captioning settings and keeps it in step when those
 * settings change.
 */
package com.cylara.views

import android.content.Context
import android.view.View
import android.view.accessibility.CaptioningManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.video.captions.CaptionStyler
import java.lang.ref.WeakReference
import java.util.WeakHashMap

class MobileCaptionStyler : CaptionStyler {
    /**
     * Read once at construction through the application context.
     */
    override var backgroundColor = ContextCompat.getColor(AppModule.context, R.color.caption_bg)

    private val attachListeners = WeakHashMap<TextView, View.OnAttachStateChangeListener>()

    /**
     * Registers the change listener first, then applies the current font scale and style, so the
     * view starts correct and later system changes arrive through the listener. The listener is
     * registered only while captionView is attached, and a repeated call for the same view
     * replaces the earlier registration.
     */
    override fun setupCaptionStyle(captionView: TextView) {
        val captionManager = AppModule.context.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager
        attachListeners.remove(captionView)?.let {
            captionView.removeOnAttachStateChangeListener(it)
            it.onViewDetachedFromWindow(captionView)
        }
        val viewRef = WeakReference(captionView)
        val changeListener = object : CaptioningManager.CaptioningChangeListener() {
            override fun onFontScaleChanged(fontScale: Float) {
                viewRef.get()?.let { setCaptionFontScale(it, fontScale) }
            }

            override fun onUserStyleChanged(userStyle: CaptioningManager.CaptionStyle) {
                viewRef.get()?.let { setCaptionStyle(it, userStyle) }
            }
        }
        val attachListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                captionManager.addCaptioningChangeListener(changeListener)
                setCaptionFontScale(v as TextView, captionManager.fontScale)
                setCaptionStyle(v, captionManager.userStyle)
            }

            override fun onViewDetachedFromWindow(v: View) {
                captionManager.removeCaptioningChangeListener(changeListener)
            }
        }
        captionView.addOnAttachStateChangeListener(attachListener)
        if (captionView.isAttachedToWindow) {
            captionManager.addCaptioningChangeListener(changeListener)
        }
        attachListeners[captionView] = attachListener
        setCaptionFontScale(captionView, captionManager.fontScale)
        setCaptionStyle(captionView, captionManager.userStyle)
    }
}
