/*
 * A component whose onBind puts a fixed drawable resource into its target ImageView.
 */
package com.brarelia.newsappui.adapters.component

import android.widget.ImageView

class DrawableComponent(private val drawableId: Int, viewId: Int) :
        Component<ImageView>(viewId, ImageView::class.java) {
    override fun onBind(view: ImageView) {
        view.setImageResource(drawableId)
    }
}
