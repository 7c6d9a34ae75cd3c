package com.cyratra.android.utils.style_properties

/**
 * TBLDisclosureStyleProperties is used to hide a specific UI element.
 *
 * @param name the element name, [TBLUiElementName.SPONSORED_CONTENT_DISCLOSURE] by default.
 * @param isVisible set to false to hide the element. Default set as visible.
 *
 * @see TBLUiElementName.SPONSORED_CONTENT_DISCLOSURE
 */
data class TBLDisclosureStyleProperties(
    override var name: TBLUiElementName = TBLUiElementName.SPONSORED_CONTENT_DISCLOSURE,
    val isVisible: Boolean = true
) : TBLUiStyleProperties()
