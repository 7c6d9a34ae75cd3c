package com.cyratra.android.utils.style_properties

/**
 * TBLButtonUiStyleProperties is used to hide a specific UI element.
 *
 * @param name the element name, [TBLUiElementName.CALL_TO_ACTION_BUTTON] by default.
 * @param isHidden set to true to hide the element. Default set as false.
 *
 * @see TBLUiElementName.CALL_TO_ACTION_BUTTON
 */
data class TBLButtonUiStyleProperties(
    override var name: TBLUiElementName = TBLUiElementName.CALL_TO_ACTION_BUTTON,
    val isHidden: Boolean = false
) : TBLUiStyleProperties()
