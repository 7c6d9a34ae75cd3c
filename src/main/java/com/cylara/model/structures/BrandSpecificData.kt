/*
 * Per-brand override of a branding entry, picked by brand name and merged over the root entry's
 * fields.
 */
package com.cylara.model.structures

data class BrandSpecificData(
    val brand: String,
    val accessibilityLabel: String? = null,
    val positiveLogo: BrandingLogo? = null,
    val negativeLogo: BrandingLogo? = null,
    val colors: BrandingColors? = null,
    val navigation: BrandingNavigation? = null
)
