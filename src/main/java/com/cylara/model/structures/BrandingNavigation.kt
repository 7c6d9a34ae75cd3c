package com.cylara.model.structures

/**
 * The page a branding applies to, by its path (e.g. a section front).
 */
data class BrandingNavigation(
    val path: String? = null,
    val url: String? = null
)
