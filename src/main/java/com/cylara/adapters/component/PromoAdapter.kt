/*
 * Shows a fixed list of promo content items in a RecyclerView, inflating the same tile layout for
 * every row based on the single subType given at construction. onCreateViewHolder picks the
 * binding and holder class from that subType. onBindViewHolder binds each item with a lambda that
 * calls promoItemClick with the item, the full list and the header. For every non-large holder it
 * also schedules a post-layout measure that can grow the row's height to fit its content.
 */
package com.cylara.adapters.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.composables.modules.promoItemClick
import com.cylara.databinding.TilePromoMediumModuleItemBinding
import com.cylara.databinding.TilePromoMediumNoImageModuleItemBinding
import com.cylara.databinding.TilePromoModuleLargeItemBinding
import com.cylara.databinding.TilePromoSmallItemBinding
import com.cylara.databinding.TilePromoSmallNoImageItemBinding
import com.cylara.model.modules.PromoModule
import com.cylara.model.structures.ContentItem

class PromoAdapter(
    private val items: List<ContentItem>,
    private val subType: PromoModule.SubType,
    private val header: String
) : RecyclerView.Adapter<PromoItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromoItemHolder {
        // viewType is ignored here because subType is the same for every row, so all holders from
        // one adapter share a class and layout.
        return when (subType) {
            PromoModule.SubType.LARGE -> {
                val binding = TilePromoModuleLargeItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                PromoItemHolder.PromoLargeItemHolder(binding)
            }
            PromoModule.SubType.MEDIUM -> {
                val binding = TilePromoMediumModuleItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                PromoItemHolder.PromoMediumItemHolder(binding)
            }
            PromoModule.SubType.MEDIUM_NO_IMAGE -> {
                val binding = TilePromoMediumNoImageModuleItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                PromoItemHolder.PromoMediumNoImageItemHolder(binding)
            }
            PromoModule.SubType.SMALL -> {
                val binding = TilePromoSmallItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                PromoItemHolder.PromoSmallItemHolder(binding)
            }
            PromoModule.SubType.SMALL_NO_IMAGE -> {
                val binding = TilePromoSmallNoImageItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                PromoItemHolder.PromoSmallNoImageItemHolder(binding)
            }
            // UNDEFINED falls back to the medium layout and holder, so these rows also get the
            // height adjustment in onBindViewHolder.
            PromoModule.SubType.UNDEFINED -> {
                val binding = TilePromoMediumModuleItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                PromoItemHolder.PromoMediumItemHolder(binding)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: PromoItemHolder, position: Int) {
        val item = items[position]

        // Large holders keep their laid-out height; all other promo holders, including the
        // UNDEFINED fallback, may be stretched.
        if (holder is PromoItemHolder.PromoMediumItemHolder ||
            holder is PromoItemHolder.PromoMediumNoImageItemHolder ||
            holder is PromoItemHolder.PromoSmallItemHolder ||
            holder is PromoItemHolder.PromoSmallNoImageItemHolder
        ) {
            measureWidthHeightItemHolder(holder)
        }

        holder.bind(item) {
            promoItemClick(item, items, header)
        }
    }

    /**
     * Posting defers the work until after layout, so itemView.width is the real width. The view is
     * then measured at exactly that width with unbounded height to find the height its content
     * needs. The height can only grow here: a row laid out at 200px whose content measures 260px
     * gets layoutParams.height of 260, while a 180px measurement leaves it unchanged.
     */
    private fun measureWidthHeightItemHolder(itemHolder: PromoItemHolder) {
        itemHolder.itemView.post {
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                itemHolder.itemView.width,
                View.MeasureSpec.EXACTLY
            )
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            itemHolder.itemView.measure(widthMeasureSpec, heightMeasureSpec)

            if (itemHolder.itemView.measuredHeight > itemHolder.itemView.height) {
                val layoutParams = itemHolder.itemView.layoutParams
                layoutParams.height = itemHolder.itemView.measuredHeight
                itemHolder.itemView.layoutParams = layoutParams
            }
        }
    }
}
