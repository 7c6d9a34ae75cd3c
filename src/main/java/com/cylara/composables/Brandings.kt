package com.cylara.composables

import com.cylara.model.structures.BrandingData
import com.cylara.model.structures.BrandingLogo

/** Branding samples that section previews draw with. */
object Brandings {
    val olympics = BrandingData(
        tag = "olympics",
        accessibilityLabel = "Olympics",
        positiveLogo = BrandingLogo(url = "https://example.invalid/olympics-positive.png"),
        negativeLogo = BrandingLogo(url = "https://example.invalid/olympics-negative.png"),
    )
}
