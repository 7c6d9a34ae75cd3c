/*
 * Builds style properties for the call-to-action button. Visibility is the only setting, it
 * defaults to visible, and build turns it into the isHidden flag.
 */
package com.cyratra.android.utils.style_properties

class TBLCallToActionButtonStylePropertiesBuilder {

    private var isVisible: Boolean = true

    fun setVisibility(isVisible: Boolean): TBLCallToActionButtonStylePropertiesBuilder {
        this.isVisible = isVisible
        return this
    }

    fun build(): TBLButtonUiStyleProperties {
        return TBLButtonUiStyleProperties(name = TBLUiElementName.CALL_TO_ACTION_BUTTON, isHidden = !isVisible)
    }

}
