/*
 * Decoded geolocation reply. requestInfo stays null when the field is absent.
 */
package com.cylara.model.api

import kotlinx.serialization.Serializable

@Serializable
data class GeoLocationResponse(
    val requestInfo: RequestInfo? = null,
)
