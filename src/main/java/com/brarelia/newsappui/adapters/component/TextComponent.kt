/*
 * Binds text into a TextView, by default the itemview_text view, optionally hiding the view when
 * the text is empty.
 */
package com.brarelia.newsappui.adapters.component

import android.widget.TextView
import com.brarelia.newsappui.R

open class TextComponent(private val text: CharSequence?, private val hideIfEmpty: Boolean = false, viewId: Int = R.id.itemview_text) : Component<TextView>(viewId, TextView::class.java) {

    override fun onBind(view: TextView) {
        // The view is hidden only when hiding was requested and the text is null or empty; the
        // text is set either way.
        val hide =  hideIfEmpty && text.isNullOrEmpty()
        view.maybeHide(hide)
        view.text = text
    }
}
