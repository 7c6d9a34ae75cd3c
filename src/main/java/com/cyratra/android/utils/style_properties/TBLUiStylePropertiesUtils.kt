/*
 * Holds companion helpers for applying text style properties to a TextView, finding an element's
 * properties and resolving a themed colour. As written, every function body is empty: the TextView
 * setters leave the view unchanged, and the lookup, colour and default-creation functions return
 * null for any input.
 */
package com.cyratra.android.utils.style_properties

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import kotlin.Pair

class TBLUiStylePropertiesUtils {
    companion object {
        /**
         * Only this helper is static to Java callers, while the others need the Companion
         * reference from Java.
         */
        @JvmStatic
        fun setStylePropertiesToTextView(
            layoutName: String,
            textView: TextView,
            tblUiStyleTextProperties: TBLUiTextStyleProperties?
        ) {
        }

        /**
         * Returns null for any element and array, so callers always take their no-properties path.
         */
        fun getStylePropertiesForElement(
            uiName: TBLUiElementName,
            uiStyleProperties: Array<TBLUiStyleProperties>?
        ): TBLUiStyleProperties? {
            return null
        }

        /**
         * Uses kotlin.Pair, imported explicitly, and returns null whatever the dark-mode flag.
         */
        fun resolveThemeColor(context: Context, isDarkMode: Boolean, pairColor: Pair<Int, Int>): Int? {
            return null
        }

        private fun setTitleRelatedStylePropertiesForTextView(
            textView: TextView,
            lines: Int?,
            amountOfSpaceBetweenLines: Float?,
            tblUiTextStyleProperties: TBLUiTextStyleProperties,
            layoutName: String
        ) {
        }

        private fun setFontSizeForTextView(
            textView: TextView,
            fontSize: Float?,
            tblUiTextStyleProperties: TBLUiTextStyleProperties,
            layoutName: String
        ) {
        }

        private fun setFontColorForTextView(
            textView: TextView,
            fontColor: Int?
        ) {
        }

        private fun setTypefaceForTextView(textView: TextView, typeface: Typeface?) {
        }

        /**
         * Returns null, so no default properties are produced for any layout.
         */
        private fun createDefaultStylePropertiesForTextView(
            textView: TextView,
            layoutName: String
        ): TBLUiTextStyleProperties? {
            return null
        }
    }
}
