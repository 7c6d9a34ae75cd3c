/*
 * Binds a video tile and, on non-large layouts, starts it at the smallest, dimmed state that
 * VideosModuleHolder's scroll listener gives off-centre tiles, until the first scroll recomputes
 * it.
 */
package com.cylara.adapters.component

import com.cylara.adapters.component.ContentItemPreviewHolder.OnItemClickListener
import android.view.View

import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem

class VideosModuleItemHolder(view: View) : ContentItemPreviewHolder(view) {

    override fun bind(item: ContentItem, listener: OnItemClickListener) {
        super.bind(item, listener)
        if (!itemView.context.resources.getBoolean(R.bool.isLargeLayout)) {
            //Dynamic scaling
            val scaleFactor: Float = 1.0f - (AppModule.context.resources.getDimension(R.dimen.tile_videos_item_spacing) * 2 / AppModule.context.resources.getDimension(R.dimen.tile_videos_width))
            itemView.scaleX = scaleFactor
            itemView.scaleY = scaleFactor
            itemView.alpha = 0.6f
        }
    }
}
