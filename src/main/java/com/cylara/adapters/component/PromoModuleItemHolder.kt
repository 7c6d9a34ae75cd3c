/*
 * Binds one content item into a promo tile and wires a click that reports the holder's position to
 * the given listener. The tile shows the headline, an optional relative publish date, the tease
 * image and an eyebrow. The date is computed first because both the date label's text and its
 * setGone call depend on it.
 */
package com.cylara.adapters.component

import com.cylara.adapters.component.ContentItemPreviewHolder.OnItemClickListener
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.image.NBCImageView
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Video
import com.cylara.utils.DateUtils
import com.cylara.views.EyebrowDataProvider
import com.cylara.views.EyebrowView
import com.cylara.views.setGone

class PromoModuleItemHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: ContentItem, listener: OnItemClickListener) {
        // The date is empty for live videos and whenever showTimestamp is not true. For example,
        // if showTimestamp is null the date is empty, and setGone then receives true.
        val date = if ((item is Video && item.isLive())
            || item.showTimestamp != true) {
            ""
        } else {
            DateUtils.getRelativeDateString(item.published)
        }

        val eyebrowProvider = EyebrowDataProvider(item)
        itemView.findViewById<AppCompatTextView>(R.id.itemview_text)?.text = item.headline
        itemView.findViewById<AppCompatTextView>(R.id.item_published)?.text = date
        itemView.findViewById<AppCompatTextView>(R.id.item_published)?.setGone(date.isEmpty())
        itemView.findViewById<NBCImageView>(R.id.itemview_icon)?.setImageUri(item.tease)
        itemView.findViewById<EyebrowView>(R.id.eyebrow_full)?.bind(eyebrowProvider)

        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position is read when the click happens, not when the item is bound, so it
                // reflects moves made after bind.
                listener.itemClicked(adapterPosition)
            }
        })
    }
}
