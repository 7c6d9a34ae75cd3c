/*
 * Renders an HTML string into a TextView with clickable links. List items become bullet lines, and
 * each QuoteSpan produced by Html.fromHtml is swapped for an NBCQuoteSpan styled from resources.
 * The view is hidden only when hideIfEmpty is set and the text is null or empty.
 */
package com.brarelia.newsappui.adapters.component

import android.support.annotation.IdRes
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.QuoteSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.brarelia.newsappui.R
import com.brarelia.newsappui.views.NBCQuoteSpan

/**
 * Shows an html string in a TextView.
 */
class WebTextComponent(private var text: String?,
                       private val hideIfEmpty: Boolean = false,
                       @IdRes viewId: Int = R.id.itemview_text)
    : Component<TextView>(viewId, TextView::class.java) {

    override fun onBind(view: TextView) {

        // With hideIfEmpty false, an empty or null text leaves the view shown with its text
        // cleared.
        val hide = hideIfEmpty && text.isNullOrEmpty()
        view.maybeHide(hide)

        if (!text.isNullOrEmpty()) {

            // Case-insensitive replacements: each <li> becomes a non-breaking space and a bullet
            // entity, and each </li> becomes a line break. For example, "<LI>a</LI>" renders as a
            // bullet, then "a", then a new line.
            val theString = text!!
                    .replace("<li>", "&nbsp;&#8226; ", true)
                    .replace("</li>", "<br/>", true)

            // Storing the result means a later bind reuses it, and with no <li> left the
            // replacements change nothing.
            text = theString
            val content = replaceQuoteSpans(view, SpannableString(Html.fromHtml(text))).trim()
            view.text = content
            view.movementMethod = LinkMovementMethod.getInstance()
            // Returning true for ACTION_MOVE consumes move events before the TextView handles
            // them; other events still reach it for link taps.
            view.setOnTouchListener { _, event -> event.action == MotionEvent.ACTION_MOVE }
        } else {
            view.text = ""
        }
    }

    /**
     * Mutates spanText in place and returns it. Each replacement keeps the original start, end and
     * flags, and is built from a transparent color, the gray color, and the stripe and gap widths.
     */
    private fun replaceQuoteSpans(view:View, spanText: Spannable): Spannable {

        val quoteSpans = spanText.getSpans(0, spanText.length, QuoteSpan::class.java)

        for (quoteSpan in quoteSpans) {

            val start = spanText.getSpanStart(quoteSpan)
            val end = spanText.getSpanEnd(quoteSpan)
            val flags = spanText.getSpanFlags(quoteSpan)
            spanText.removeSpan(quoteSpan)

            val nbcQuoteSpan = NBCQuoteSpan(
                    view.resources.getColor(android.R.color.transparent),
                    view.resources.getColor(R.color.grayd8d8d8),
                    view.resources.getDimension(R.dimen.blockquote_stripe_width),
                    view.resources.getDimension(R.dimen.blockquote_gap_width)
            )

            spanText.setSpan(nbcQuoteSpan, start, end, flags)
        }

        return spanText

    }
}
