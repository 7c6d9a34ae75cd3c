/*
 * Binds one SnackItem into a RecyclerView row: a title made of an optional coloured, uppercased
 * label tag plus a header, both held to a length limit from resources, a live dot, a left margin
 * on the first row only and a divider hidden on the last row. Each step sets its view for both
 * cases, so a recycled row never keeps the look of the item it showed before.
 */
package com.cylara.adapters.component

import com.cylara.adapters.component.ContentItemPreviewHolder.OnItemClickListener
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.application.NBCApplication
import com.cylara.databinding.TileSnackMenuItemBinding
import com.cylara.image.BlinkingImageView
import com.cylara.model.modules.SnackItem
import com.cylara.utils.NBCStringUtils
import com.cylara.views.setGone
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SnackMenuItemHolder(private val binding: TileSnackMenuItemBinding) : RecyclerView.ViewHolder(binding.root), KoinComponent {
    private val nbcApplication: NBCApplication by inject()

    fun bind(item: SnackItem, isFirstItem: Boolean, isLastItem: Boolean, listener: OnItemClickListener){
        setHeader(item, binding.titleTextView)
        setLiveDot(item, binding.liveDot)
        applyMarginsOffsetFirstItem(binding.root, isFirstItem)
        binding.divider.setGone(isLastItem)

        binding.root.setOnClickListener {
            // The position is read when the click happens, not at bind time, so the listener gets
            // the row's current place even after items move.
            listener.itemClicked(bindingAdapterPosition)
        }
    }

    private fun setHeader(item: SnackItem, titleTextView: AppCompatTextView) {
        // maxLength caps the whole title, with the label tag and the header counted together.
        val maxLength =
            nbcApplication.resources.getInteger(R.integer.snack_menu_header_max_length)
        val builder = SpannableStringBuilder()

        item.label?.let { label ->
            // Append tag
            val cTag =
                NBCStringUtils.appendEllipsisBasedOnMaxLength("${label.uppercase()}: ", maxLength)
            val tagBuilder = SpannableString(cTag)

            // A null showRedLabel falls to the else branch and gets blue, the same as false.
            val labelColor = when(item.showRedLabel){
                true -> R.color.red_30
                else -> R.color.blue_40
            }
            tagBuilder.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(nbcApplication, labelColor)),
                0,
                tagBuilder.length,
                0
            )
            builder.append(tagBuilder)
        }

        // If the tag ends with the ellipsis string resource, it was already cut short and the
        // header is skipped entirely.
        if (builder.endsWith(nbcApplication.resources.getString(R.string.ellipsis)).not()) {
            item.header?.let { header ->
                // Append the header with ellipsis
                val cHeader = when (builder.length + header.length > maxLength) {
                    true -> NBCStringUtils.appendEllipsisBasedOnMaxLength(
                        header,
                        maxLength - builder.length
                    )
                    else -> header
                }
                builder.append(cHeader)
            }
        }

        titleTextView.text = builder
        titleTextView.contentDescription = item.accessibilityType + builder

    }

    private fun setLiveDot(item: SnackItem, liveDot: BlinkingImageView) {
        liveDot.setGone(item.shouldShowBlinkingDot.not())
    }

    private fun applyMarginsOffsetFirstItem(view: ViewGroup, isFirstItem: Boolean) {
        val layoutParams = view.layoutParams as? ViewGroup.MarginLayoutParams
        layoutParams?.setMargins(
            when(isFirstItem){
                true -> nbcApplication.resources.getDimension(R.dimen.snack_item_first_padding_left).toInt()
                else -> 0
            },
            0,
            0,
            0
        )
        // Assigning the params back makes the view lay itself out again with the new margin; if
        // they are not MarginLayoutParams, nothing changes.
        layoutParams?.let { view.layoutParams = it }
    }

}
