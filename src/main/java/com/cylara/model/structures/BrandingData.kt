/*
 * One branding entry, found by tag or navigation path; brands holds per-brand overrides and is
 * emptied after a merge.
 */
package com.cylara.model.structures

data class BrandingData(
    val tag: String? = null,
    val accessibilityLabel: String? = null,
    val positiveLogo: BrandingLogo? = null,
    val negativeLogo: BrandingLogo? = null,
    val colors: BrandingColors? = null,
    val navigation: BrandingNavigation? = null,
    val brands: List<BrandSpecificData>? = null,
    val showSubButton: Boolean? = null
)
