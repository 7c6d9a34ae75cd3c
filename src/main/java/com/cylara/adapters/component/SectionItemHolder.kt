/*
 * Binds a ContentItem into one of four section tile layouts. The subclasses only map their
 * bindings onto the shared constructor and choose the image shape. The no-tease layouts pass null
 * for the image. A tap posts a RouteContentItemEvent on the app event bus and takes no callback.
 */
package com.cylara.adapters.component

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylara.activities.MainActivity
import com.cylara.databinding.TileContentItemBinding
import com.cylara.databinding.TileContentItemNoTeaseBinding
import com.cylara.databinding.TileLedeItemBinding
import com.cylara.databinding.TileLedeItemNoTeaseBinding
import com.cylara.image.NBCImageView
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.getAccessibilityType
import com.cylara.model.structures.getImageUrl
import com.cylara.utils.DateUtils
import com.cylara.views.EyebrowView
import com.cylara.views.getEyebrowDataProvider
import com.cylara.views.setGone

/**
 * One item of a section: headline, label, date, eyebrow and, in the tease layouts, the image (wide
 * for the lede, square for the others). A tap opens the item.
 */
sealed class SectionItemHolder(
    view: View,
    private val headline: TextView,
    private val label: TextView,
    private val published: TextView,
    private val eyebrow: EyebrowView,
    private val image: NBCImageView?,
    private val squareImage: Boolean
) : RecyclerView.ViewHolder(view) {

    fun bind(item: ContentItem) {
        headline.text = item.headline
        headline.contentDescription = item.getAccessibilityType() + item.headline
        ComponentUtils.bindLabel(item, label, false)
        // The timestamp is shown only when showTimestamp is true. For null or false the date
        // becomes "" and the line is hidden, for example on an item whose showTimestamp is null.
        val date = if (item.showTimestamp == true) DateUtils.getRelativeDateString(item.published, item.isUpdated) else ""
        published.text = date
        published.setGone(date.isNullOrEmpty())
        val eyebrowData = getEyebrowDataProvider(item)
        eyebrow.setGone(eyebrowData == null)
        eyebrowData?.let { eyebrow.bind(it) }
        // The flag picks the shape passed to getImageUrl: false for lede tiles (wide) and true for
        // content tiles (square). This is skipped when there is no image view.
        image?.setImage(item.getImageUrl(squareImage))
        // The listener captures this item, so each bind replaces the target of the previous item.
        itemView.setOnClickListener { AppModule.eventBus.post(MainActivity.RouteContentItemEvent(item)) }
    }

    /**
     * Lede tile with an image, using a wide image.
     */
    class LedeItemHolder(b: TileLedeItemBinding) :
        SectionItemHolder(b.root, b.itemviewText, b.itemLabel, b.itemPublished, b.eyebrowView, b.itemviewIcon, false)

    class LedeItemNoTeaseHolder(b: TileLedeItemNoTeaseBinding) :
        SectionItemHolder(b.root, b.itemviewText, b.itemLabel, b.itemPublished, b.eyebrowView, null, false)

    /**
     * Content tile with an image, using a square image.
     */
    class ContentItemHolder(b: TileContentItemBinding) :
        SectionItemHolder(b.root, b.itemviewText, b.itemLabel, b.itemPublished, b.eyebrowView, b.itemviewIcon, true)

    class ContentItemNoTeaseHolder(b: TileContentItemNoTeaseBinding) :
        SectionItemHolder(b.root, b.itemviewText, b.itemLabel, b.itemPublished, b.eyebrowView, null, true)
}
