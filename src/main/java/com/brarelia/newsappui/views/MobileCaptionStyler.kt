/*
 * Applies the system caption settings (text color, typeface, edge effect and font scale) to a
 * TextView on API 19 and up, and keeps them current while the view is attached. It does this by
 * adding a CaptioningManager change listener on attach and removing it on detach. The attach
 * listener is stored per view so that a repeat setup can undo the earlier one; below API 19
 * nothing happens.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.View
import android.view.accessibility.CaptioningManager
import android.widget.TextView

import com.brarelia.newsappcommon.video.captions.CaptionStyler
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D
import java.lang.ref.WeakReference
import java.util.WeakHashMap

class MobileCaptionStyler : CaptionStyler {
    /**
     * Starts as black and changes only when the user's caption style changes while a view is
     * listening; setup itself leaves it as is.
     */
    override var backgroundColor: Int = ContextCompat.getColor(D.I().context, android.R.color.black)

    /**
     * Weak keys let a discarded TextView drop out of the map.
     */
    private val attachListeners = WeakHashMap<TextView, View.OnAttachStateChangeListener>()

    override fun setupCaptionStyle(captionView: TextView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val captioningManager = com.brarelia.newsappcommon.injection.D.I().context.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager
            // The listener is registered only while captionView is attached, and a repeated call for
            // the same view replaces the earlier registration.
            attachListeners.remove(captionView)?.let {
                captionView.removeOnAttachStateChangeListener(it)
                // Calling the old detach callback directly unregisters its change listener, which
                // removing the attach listener alone would not do.
                it.onViewDetachedFromWindow(captionView)
            }
            // The change listener reaches the view only through this weak reference, so it applies
            // nothing once the view is gone.
            val viewRef = WeakReference(captionView)
            val changeListener = object : CaptioningManager.CaptioningChangeListener() {
                override fun onUserStyleChanged(userStyle: CaptioningManager.CaptionStyle) {
                    backgroundColor = userStyle.backgroundColor
                    viewRef.get()?.setCaptionStyle(userStyle)
                }

                override fun onFontScaleChanged(fontScale: Float) {
                    viewRef.get()?.setCaptionFontScale(fontScale)
                }

                override fun onEnabledChanged(enabled: Boolean) {

                }
            }
            val attachListener = object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    captioningManager.addCaptioningChangeListener(changeListener)
                    (v as TextView).setCaptionFontScale(captioningManager.fontScale)
                    v.setCaptionStyle(captioningManager.userStyle)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    captioningManager.removeCaptioningChangeListener(changeListener)
                }
            }
            captionView.addOnAttachStateChangeListener(attachListener)
            // The attach callback fires only on later attaches, so a view that is already attached
            // registers here.
            if (captionView.isAttachedToWindow) {
                captioningManager.addCaptioningChangeListener(changeListener)
            }
            attachListeners[captionView] = attachListener
            // The current settings are applied once now, whether or not the view is attached.
            captionView.setCaptionFontScale(captioningManager.fontScale)
            captionView.setCaptionStyle(captioningManager.userStyle)
        }
    }
}


private fun TextView.setCaptionFontScale(originalScale: Float) {
    val scale = originalScale
    // Captions follow only half of the system scale's deviation from the default size.
    val adjusted = (scale - 1f) / 2f + 1f
    // For example, a system scale of 1.3 gives 1.15 and 0.8 gives 0.9, which multiplies the
    // caption_font_size dimension in pixels.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.caption_font_size) * adjusted)
}


@RequiresApi(Build.VERSION_CODES.KITKAT)
private fun TextView.setCaptionStyle(style: CaptioningManager.CaptionStyle) {
    setTextColor(style.foregroundColor)
    typeface = style.typeface
    // Outline draws a 6px glow with no offset, drop shadow shifts it 3px right and down, and any
    // other edge type clears the shadow.
    when (style.edgeType) {
        CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE -> setShadowLayer(6f, 0f, 0f, style.edgeColor)
        CaptioningManager.CaptionStyle.EDGE_TYPE_DROP_SHADOW -> setShadowLayer(6f, 3f, 3f, style.edgeColor)
        else -> setShadowLayer(0f, 0f, 0f, 0)
    }
}
