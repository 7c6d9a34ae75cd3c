/*
 * Builds style properties for the sponsored-content disclosure. Visibility is the only setting, it
 * defaults to visible, and build passes it through unchanged.
 */
package com.cyratra.android.utils.style_properties

class TBLDisclosureStylePropertiesBuilder {

    private var isVisible: Boolean = true

    fun setVisibility(isVisible: Boolean): TBLDisclosureStylePropertiesBuilder {
        this.isVisible = isVisible
        return this
    }

    fun build(): TBLDisclosureStyleProperties {
        return TBLDisclosureStyleProperties(
            name = TBLUiElementName.SPONSORED_CONTENT_DISCLOSURE,
            isVisible = isVisible
        )
    }

}
