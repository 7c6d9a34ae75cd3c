package com.cylara.analytics

/**
 * Contains attribution data.
 *
 * @property [shouldTrack] true if this attribution data should be tracked
 * @property [id] ID associated with this attribution data
 * @property [flow] Flow associated with this attribution data
 */
data class AttributionData(
    val shouldTrack: Boolean = false,
    val id: String? = null,
    val flow: String? = null,
)
