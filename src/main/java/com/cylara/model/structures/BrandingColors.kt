/*
 * Optional color slots of a branding; any missing slot is filled on its own from a default set.
 */
package com.cylara.model.structures

data class BrandingColors(
    val primary: BrandingColorModes? = null,
    val overlay: BrandingColorModes? = null,
    val accent: BrandingColorModes? = null
)
