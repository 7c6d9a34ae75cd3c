package com.cyratra.android.utils.style_properties

/**
 * Fixes the element name to "TITLE" and adds a line count and line spacing, both defaulting to 0,
 * on top of the base text settings.
 */
class TBLTitleStylePropertiesBuilder : TBLTextStylePropertiesBuilder("TITLE") {

    private var lines: Int = 0
    private var amountOfSpaceBetweenLines: Float = 0f

    fun setLines(lines: Int = 0): TBLTitleStylePropertiesBuilder {
        this.lines = lines
        return this
    }

    fun setAmountOfSpaceBetweenLines(amountOfSpaceBetweenLines: Float = 0f): TBLTitleStylePropertiesBuilder {
        this.amountOfSpaceBetweenLines = amountOfSpaceBetweenLines
        return this
    }

    /**
     * Inside apply, plain this is the properties object with same-named members, so the builder's
     * values need the qualified this.
     */
    override fun build(): TBLUiTextStyleProperties {
        return super.build().apply {
            this.lines = this@TBLTitleStylePropertiesBuilder.lines
            this.amountOfSpaceBetweenLines = this@TBLTitleStylePropertiesBuilder.amountOfSpaceBetweenLines
        }
    }

}
