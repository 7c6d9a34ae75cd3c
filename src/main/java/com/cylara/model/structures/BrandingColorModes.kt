package com.cylara.model.structures

/**
 * A branding colour (hex text) for the light and the dark theme.
 */
data class BrandingColorModes(
    val light: String? = null,
    val dark: String? = null
)
