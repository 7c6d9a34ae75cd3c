/*
 * Builds the text shown for content items in list components: a publisher line made of the author
 * and a relative timestamp, and the styling of an optional label view. buildPublisherSpan colors
 * each part with its own color resource. getPublisher picks either that spanned version or a plain
 * string, depending on whether the text sits over an image, and also returns a separate string for
 * accessibility. bindLabel shows or hides a label TextView and applies the size, color, background
 * and padding resources chosen by the item's LabelStyle. Span colors are looked up through the
 * application context held by AppModule, not through a view's context.
 */
package com.cylara.adapters.component

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.utils.DateUtils
import com.cylara.utils.setPaddingSymmetric
import com.cylara.utils.setTextOrGone
import com.cylara.views.LabelStyle
import com.cylara.views.labelStyle
import com.cylara.views.setGone

object ComponentUtils {

    /**
     * Pairs the visible text of a line with the string to set as its content description.
     */
    class TextViewData(val text: CharSequence, val contentDescription: String)

    /**
     * Appends the author in one color and, when showTimestamp is true, the relative date in
     * another. The " / " separator is added only if the author already produced text, so an item
     * with only a timestamp yields just the date. If both parts are missing, the builder is
     * returned empty.
     */
    fun buildPublisherSpan(item: ContentItem): SpannableStringBuilder {
        val spannableString = SpannableStringBuilder()
        item.author?.let {
            SpannableString(it).apply {
                val color = ContextCompat.getColor(AppModule.context, R.color.publisher_span_author)
                this.setSpan(ForegroundColorSpan(color), 0, this.length, 0)
            }.let { spanned -> spannableString.append(spanned) }
        }

        /**
         * showTimestamp is nullable, so null is treated the same as false.
         */
        if (item.showTimestamp == true) {
            if (spannableString.isNotEmpty()) spannableString.append(" / ")
            SpannableString(DateUtils.getRelativeDateString(item.published, item.isUpdated)).apply {
                val color =
                    ContextCompat.getColor(AppModule.context, R.color.publisher_span_timestamp)
                this.setSpan(ForegroundColorSpan(color), 0, this.length, 0)
            }.let { spanned -> spannableString.append(spanned) }
        }

        return spannableString
    }

    /**
     * Shows the label only for eyebrow or opinion items and hides it otherwise. Each visible bind
     * sets size, padding, color, background and text again, so a recycled view carries no styling
     * over from its previous item.
     */
    fun bindLabel(item: ContentItem, itemviewLabel: TextView, overlayImage: Boolean) {
        if (item.showEyebrow == true || item.opinion == true) {
            itemviewLabel.setGone(false)
            itemviewLabel.text = item.label

            // These vals are assigned in every branch of the when below, and Kotlin requires all
            // of them to be definitely assigned. Adding a LabelStyle case therefore needs a full
            // branch.
            val textSize: Int
            @ColorRes
            val textColor: Int
            @DrawableRes
            val background: Int
            val horizontalPadding: Int
            val verticalPadding: Int

            when (labelStyle(item)) {
                LabelStyle.HIGHLIGHT -> {
                    textSize = R.dimen.label_text_size
                    textColor = R.color.tomato
                    background = R.color.transparent
                    horizontalPadding = R.dimen.label_default_padding
                    verticalPadding = R.dimen.label_default_padding
                }

                LabelStyle.RED -> {
                    textSize = R.dimen.label_highlighted_text_size
                    textColor = android.R.color.white
                    background = R.drawable.breaking_rounded
                    horizontalPadding = R.dimen.label_highlighted_horizontal_padding
                    verticalPadding = R.dimen.label_highlighted_vertical_padding
                }

                LabelStyle.DEFAULT -> {
                    textSize = R.dimen.label_text_size
                    // In the default style, text drawn over an image is white; elsewhere it uses
                    // the label color.
                    textColor = if (overlayImage) android.R.color.white else R.color.label
                    background = R.color.transparent
                    horizontalPadding = R.dimen.label_default_padding
                    verticalPadding = R.dimen.label_default_padding
                }
            }

            // getDimension returns pixels, which is why the unit is COMPLEX_UNIT_PX rather than
            // sp.
            itemviewLabel.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                itemviewLabel.context.resources.getDimension(textSize)
            )
            itemviewLabel.setPaddingSymmetric(horizontalPadding, verticalPadding)
            itemviewLabel.setTextColor(ContextCompat.getColor(itemviewLabel.context, textColor))
            itemviewLabel.background =
                ContextCompat.getDrawable(itemviewLabel.context, background)
            itemviewLabel.setTextOrGone(item.label)
        } else {
            itemviewLabel.setGone(true)
        }
    }

    // Returns both styled & content description versions of the publisher line
    fun getPublisher(item: ContentItem, overlayImage: Boolean): TextViewData {
        // Over an image the line is an unstyled string, so the span colors are not used. For
        // example, author "Staff" with a timestamp gives "Staff / " followed by the relative date,
        // and a null author gives only the date.
        val styled = if (overlayImage) {
            var text = item.author

            if (item.showTimestamp == true) {
                val timestamp = DateUtils.getRelativeDateString(item.published, item.isUpdated)
                text = if (text != null) "$text / $timestamp" else timestamp
            }

            // With no author and no timestamp shown, the styled text becomes an empty string.
            text.orEmpty()
        } else {
            buildPublisherSpan(item)
        }

        // The description is built separately from the author and the timestamp, without the
        // slash. Here the relative date is requested with a third argument of false, unlike the
        // visible line.
        val plain = buildString {
            if (!item.author.isNullOrEmpty()) append("${item.author},")
            if (item.showTimestamp == true) append(
                DateUtils.getRelativeDateString(item.published, item.isUpdated, false)
            )
        }

        return TextViewData(styled, plain)
    }
}
