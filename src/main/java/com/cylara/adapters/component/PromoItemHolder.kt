/*
 * Binds a ContentItem into one of five promo tile layouts. Each subclass only maps its view
 * binding's views onto the shared constructor. The no-image layouts pass null for the image, so
 * image loading is skipped there. The summary, publisher line and eyebrow are shown or hidden on
 * every bind, so a recycled holder does not keep the previous item's sections.
 */
package com.cylara.adapters.component

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylara.databinding.TilePromoMediumModuleItemBinding
import com.cylara.databinding.TilePromoMediumNoImageModuleItemBinding
import com.cylara.databinding.TilePromoModuleLargeItemBinding
import com.cylara.databinding.TilePromoSmallItemBinding
import com.cylara.databinding.TilePromoSmallNoImageItemBinding
import com.cylara.image.NBCImageView
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.getAccessibilityType
import com.cylara.views.EyebrowView
import com.cylara.views.getEyebrowDataProvider
import com.cylara.views.setGone

/**
 * One promo tile of the size of its layout: headline, label, summary, publisher line, eyebrow and,
 * in the layouts that have one, the image.
 */
sealed class PromoItemHolder(
    view: View,
    private val headline: TextView,
    private val label: TextView,
    private val summary: TextView,
    private val publisher: TextView,
    private val eyebrow: EyebrowView,
    private val image: NBCImageView?
) : RecyclerView.ViewHolder(view) {

    fun bind(item: ContentItem, onClick: () -> Unit) {
        headline.text = item.headline
        // Prefixes the headline with whatever getAccessibilityType returns for the item.
        headline.contentDescription = item.getAccessibilityType() + item.headline
        ComponentUtils.bindLabel(item, label, false)
        summary.text = item.summary
        summary.setGone(item.summary.isNullOrEmpty())
        // Sets both the text and the content description from the same publisher result, and hides
        // the line when its text is empty.
        ComponentUtils.getPublisher(item, false).let {
            publisher.text = it.text
            publisher.contentDescription = it.contentDescription
            publisher.setGone(it.text.isEmpty())
        }
        val eyebrowData = getEyebrowDataProvider(item)
        // The eyebrow is bound only when getEyebrowDataProvider returns data; otherwise it is
        // hidden and left unbound.
        eyebrow.setGone(eyebrowData == null)
        eyebrowData?.let { eyebrow.bind(it) }
        // Uses imageURL.url when present and falls back to tease. This is a no-op for the no-image
        // holders.
        image?.setImage(item.imageURL?.url ?: item.tease)
        // The listener is replaced on each bind, so a reused holder runs the onClick of its
        // current item.
        itemView.setOnClickListener { onClick() }
    }

    class PromoLargeItemHolder(b: TilePromoModuleLargeItemBinding) : PromoItemHolder(b.root, b.promoHeadlineTextView,
        b.labelPromoTextView, b.summaryTextView, b.publisherPromoTextView, b.eyebrowView, b.teasePromoImageView)

    class PromoMediumItemHolder(b: TilePromoMediumModuleItemBinding) : PromoItemHolder(b.root, b.promoHeadlineTextView,
        b.labelPromoTextView, b.summaryTextView, b.publisherPromoTextView, b.eyebrowView, b.teasePromoImageView)

    /**
     * Same as the medium layout but with no image view, so null is passed for the image.
     */
    class PromoMediumNoImageItemHolder(b: TilePromoMediumNoImageModuleItemBinding) : PromoItemHolder(b.root, b.promoHeadlineTextView,
        b.labelPromoTextView, b.summaryTextView, b.publisherPromoTextView, b.eyebrowView, null)

    class PromoSmallItemHolder(b: TilePromoSmallItemBinding) : PromoItemHolder(b.root, b.promoHeadlineTextView,
        b.labelPromoTextView, b.summaryTextView, b.publisherPromoTextView, b.eyebrowView, b.teasePromoImageView)

    class PromoSmallNoImageItemHolder(b: TilePromoSmallNoImageItemBinding) : PromoItemHolder(b.root, b.promoHeadlineTextView,
        b.labelPromoTextView, b.summaryTextView, b.publisherPromoTextView, b.eyebrowView, null)
}
