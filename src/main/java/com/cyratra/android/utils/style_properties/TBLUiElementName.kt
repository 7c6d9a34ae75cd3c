package com.cyratra.android.utils.style_properties

/**
 * TBLUiElementName is used for the class properties naming.
 */
enum class TBLUiElementName {
    TITLE,
    BRANDING,
    CALL_TO_ACTION_BUTTON,
    SPONSORED_CONTENT_DISCLOSURE,
    /**
     * Constants added above UNKNOWN would shift its ordinal, which is now 4.
     */
    UNKNOWN
}
