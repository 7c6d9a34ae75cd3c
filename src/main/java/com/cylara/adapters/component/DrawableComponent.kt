/*
 * Binds a drawable resource, an optional background color and a visibility rule to an ImageView.
 * It keeps the last bound view so setImageView and clearImageView can change the image later.
 */
package com.cylara.adapters.component

import android.widget.ImageView
import androidx.annotation.IdRes
import com.cylara.R
import com.cylara.views.setGone

class DrawableComponent(
    private var drawableId: Int?,
    private val backgroundColor: Int? = null,
    private val hideIfEmpty: Boolean = false,
    @IdRes viewId: Int = R.id.itemview_icon
) : Component<ImageView>(viewId, ImageView::class.java) {

    private var imageView: ImageView? = null

    override fun onBind(view: ImageView) {
        imageView = view
        // A null id hides the view only when hideIfEmpty is set. A non-null id hides it when
        // hideIfEmpty is set and the id is zero or negative.
        drawableId?.let { drawable ->
            view.setGone(hideIfEmpty && drawable <= 0)
            backgroundColor?.let { view.setBackgroundColor(it) }
            view.setImageResource(drawable)
        } ?: view.setGone(hideIfEmpty)
    }

    /**
     * Changes the image on the last bound view, if any, and stores the id so a later onBind shows
     * the same drawable.
     */
    fun setImageView(drawable: Int) {
        imageView?.setImageResource(drawable)
        drawableId = drawable
    }

    /**
     * Resetting the id to 0 means the next onBind hides the view when hideIfEmpty is set.
     */
    fun clearImageView() {
        imageView?.setImageResource(0)
        drawableId = 0
    }
}
