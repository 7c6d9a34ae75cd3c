package com.cyratra.android.utils.style_properties

import android.graphics.Typeface

/**
 * This class represents text specific style properties
 * @property typeface A [Typeface] object representing a typeface.
 * @property fontSize The size of the text font
 * @property marginStart This configured margin from the start of the cell
 * @property lines For multiline text - the number of lines the text may stretch into
 * @property amountOfSpaceBetweenLines For text with multiple lines - how much space there is left between lines
 */
data class TBLUiTextStyleProperties(
    override var name: TBLUiElementName,
    val typeface: Typeface?,
    val fontSize: Float?,
    val fontLightColor: Int? = null,
    val fontDarkColor: Int? = null,
    var lines: Int? = null,
    var amountOfSpaceBetweenLines: Float? = null,
    var marginStart: Int? = null
) : TBLUiStyleProperties() {
    companion object {
        /**
         * Returns null for every input, so callers must handle a null result.
         */
        @JvmStatic
        fun createStylePropertiesForTitle(
            layoutName: String,
            typeface: Typeface
        ): TBLUiTextStyleProperties? {
            return null
        }

        @JvmStatic
        fun createStylePropertiesForBranding(typeface: Typeface): TBLUiTextStyleProperties? {
            return null
        }
    }
    override fun toString(): String {
        return "TBLUiStyleProperties(typeface=$typeface," +
                " fontSize=$fontSize, fontLightColor=$fontLightColor, fontDarkColor=$fontDarkColor" +
                " lines=$lines," +
                " amountOfSpaceBetweenLines=$amountOfSpaceBetweenLines)"
    }

    /**
     * Compares all eight constructor properties, including name and marginStart. Any property
     * added here must also be added to hashCode so that equal objects keep equal hashes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TBLUiTextStyleProperties) return false

        if (name != other.name) return false
        if (typeface != other.typeface) return false
        // Nullable Float uses boxed equality, so NaN matches NaN while 0.0f and -0.0f do not
        // match.
        if (fontSize != other.fontSize) return false
        if (fontLightColor != other.fontLightColor) return false
        if (fontDarkColor != other.fontDarkColor) return false
        if (lines != other.lines) return false
        if (amountOfSpaceBetweenLines != other.amountOfSpaceBetweenLines) return false
        if (marginStart != other.marginStart) return false

        return true
    }

    /**
     * Null properties contribute 0. Because name, lines, amountOfSpaceBetweenLines and marginStart
     * are var, changing them after inserting into a hash-based collection makes the entry
     * unfindable.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        // Each step multiplies the running value by 31 before adding the next property's hash, so
        // property order affects the result.
        result = 31 * result + (typeface?.hashCode() ?: 0)
        result = 31 * result + (fontSize?.hashCode() ?: 0)
        result = 31 * result + (fontLightColor?.hashCode() ?: 0)
        result = 31 * result + (fontDarkColor?.hashCode() ?: 0)
        result = 31 * result + (lines?.hashCode() ?: 0)
        result = 31 * result + (amountOfSpaceBetweenLines?.hashCode() ?: 0)
        result = 31 * result + (marginStart?.hashCode() ?: 0)
        return result
    }
}
