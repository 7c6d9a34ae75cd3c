package com.cyratra.android.utils.style_properties

/**
 * Base class properties to allow declare new UI elements customization.
 */
abstract class TBLUiStyleProperties {
    /**
     * A var, so a subclass's default name can be reassigned after construction.
     */
    abstract var name: TBLUiElementName
}
