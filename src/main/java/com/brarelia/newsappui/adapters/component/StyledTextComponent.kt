/*
 * Extends text binding with an optional color and an optional text style, skipping whichever field
 * is null.
 */
package com.brarelia.newsappui.adapters.component

import android.widget.TextView
import com.brarelia.newsappcommon.views.NBCTextView

class StyledTextComponent(text: CharSequence?,
                          hideIfEmpty: Boolean,
                          private val style: TextStyle,
                          viewId: Int) : TextComponent(text, hideIfEmpty, viewId) {

    override fun onBind(view: TextView) {
        super.onBind(view)
        style.color?.let(view::setTextColor)
        // Only NBCTextView takes the style value; a plain TextView gets just the color.
        if (view is NBCTextView) {
            style.textStyle?.let(view::setTextStyle)
        }
    }
}
