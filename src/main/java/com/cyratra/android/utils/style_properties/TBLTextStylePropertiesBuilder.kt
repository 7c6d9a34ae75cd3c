/*
 * Gathers typeface, font size, light and dark colours and start margin through chained setters,
 * then build packs them with the element name into a TBLUiTextStyleProperties. The name string is
 * mapped to a TBLUiElementName once, at construction. The class is open so subclasses can add
 * fields and override build.
 */
package com.cyratra.android.utils.style_properties

import android.graphics.Typeface
import com.cyratra.android.utils.TBLLogger

open class TBLTextStylePropertiesBuilder(name: String) {

    /**
     * Declared before uiName because property initializers run in order, and the fallback branch
     * below logs with this tag.
     */
    val TAG: String = TBLTextStylePropertiesBuilder::class.java.simpleName

    /**
     * The name is upper-cased before matching, so "title" resolves to TITLE, while an unmatched
     * name is logged and becomes UNKNOWN.
     */
    private val uiName = try {
        TBLUiElementName.valueOf(name.uppercase())
    } catch (e: IllegalArgumentException) {
        TBLLogger.e(TAG, e.localizedMessage)
        TBLUiElementName.UNKNOWN
    }

    private var typeface: Typeface? = null
    /**
     * Unlike the nullable fields, font size has no unset state, and 0f stands in when it is never
     * set.
     */
    private var fontSize: Float = 0f
    private var fontLightColor: Int? = null
    private var fontDarkColor: Int? = null
    private var marginStart: Int? = null

    /**
     * Every setter returns the base type, so on a subclass such as the title builder its own
     * setters must be chained before these.
     */
    fun setFontSize(fontSize: Float = 0f): TBLTextStylePropertiesBuilder {
        this.fontSize = fontSize
        return this
    }

    fun setFontLightColor(fontColor: Int? = null): TBLTextStylePropertiesBuilder {
        this.fontLightColor = fontColor
        return this
    }

    fun setFontDarkColor(fontColorDark: Int? = null): TBLTextStylePropertiesBuilder {
        this.fontDarkColor = fontColorDark
        return this
    }

    fun setTypeface(typeface: Typeface? = null): TBLTextStylePropertiesBuilder {
        this.typeface = typeface
        return this
    }

    fun setMarginStart(marginStart: Int?): TBLTextStylePropertiesBuilder {
        this.marginStart = marginStart
        return this
    }

    open fun build(): TBLUiTextStyleProperties {
        return TBLUiTextStyleProperties(
            uiName,
            typeface,
            fontSize,
            fontLightColor = fontLightColor,
            fontDarkColor = fontDarkColor,
            marginStart = marginStart
        )
    }

}
