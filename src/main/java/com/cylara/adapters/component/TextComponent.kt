/*
 * Shows the given text in the TextView found by viewId and uses it as the content description; the
 * view is hidden only when hideIfEmpty is set and the text is null or empty.
 */
package com.cylara.adapters.component

import android.widget.TextView
import com.cylara.R
import com.cylara.views.setGone

open class TextComponent(
    private val text: CharSequence?,
    private val hideIfEmpty : Boolean = false,
    viewId: Int = R.id.itemview_text,
) : Component<TextView>(viewId, TextView::class.java) {
    override fun onBind(view: TextView) {
        view.setGone(hideIfEmpty && text.isNullOrEmpty())
        view.text = text
        view.contentDescription = text
    }
}
