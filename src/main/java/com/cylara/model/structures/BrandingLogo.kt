/*
 * Serializable logo with two optional URLs, preferring the Cloudinary one when set.
 */
package com.cylara.model.structures

import kotlinx.serialization.Serializable

@Serializable
data class BrandingLogo(
    var url: String? = null,
    val cloudinaryURL: String? = null
) {
    fun getLogoUrl() = cloudinaryURL ?: url
}
