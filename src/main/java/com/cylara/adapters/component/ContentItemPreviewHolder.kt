/*
 * Binds a ContentItem to a recycler row and sets up its optional video preview. Any running
 * preview is stopped first. The item's preview Uri is then stored for the inherited
 * ItemPreviewHolder methods to play. The headline, relative date, tease image and eyebrow are
 * filled in, and row clicks go to the listener with the row's position.
 */
package com.cylara.adapters.component

import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.cylara.R
import com.cylara.image.NBCImageView
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Video
import com.cylara.utils.DateUtils
import com.cylara.views.EyebrowDataProvider
import com.cylara.views.EyebrowView
import com.cylara.views.NBCScalableVideoView
import com.cylara.views.setGone

abstract class ContentItemPreviewHolder(view: View) : ItemPreviewHolder(view) {

    interface OnItemClickListener {
        fun itemClicked(position: Int)
    }

    open fun bind(item: ContentItem, listener: OnItemClickListener) {
        // A recycled holder may still be playing the previous item's clip, so it is stopped before
        // new data is bound.
        stopPreview()

        val isLive = item is Video && item.isLive()
        // Only a Video with a non-null preview string gives a Uri. Every other case clears
        // preview, so playPreviewIfPossible returns false.
        this.preview = if (item is Video) item.preview?.let { Uri.parse(it) } else null
        // The date is empty for live videos and when showTimestamp is false or null. For example,
        // showTimestamp null gives "", and the next lines hide the published view.
        val dateString = if (isLive || item.showTimestamp != true) "" else DateUtils.getRelativeDateString(item.published)
        val eyebrowDataProvider = EyebrowDataProvider(item)

        itemView.findViewById<AppCompatTextView>(R.id.itemview_text)?.text = item.headline
        itemView.findViewById<AppCompatTextView>(R.id.item_published)?.text = dateString
        itemView.findViewById<AppCompatTextView>(R.id.item_published)?.setGone(dateString.isEmpty())
        itemView.findViewById<NBCImageView>(R.id.itemview_icon)?.setImageUri(item.tease)
        itemView.findViewById<EyebrowView>(R.id.eyebrow_full)?.bind(eyebrowDataProvider)

        if (this.preview != null) {
            itemView.findViewById<NBCScalableVideoView>(R.id.videoView).onReleaseListener = (object : NBCScalableVideoView.OnReleaseListener {
                override fun onRelease() {
                    stopPreview()
                }
            })
        }

        itemView.setOnClickListener {
            // adapterPosition is read when the click happens, not at bind time, so it follows the
            // row if it moves.
            listener.itemClicked(adapterPosition)
        }
    }

}
