/*
 * Vertical span whose two ends become YPoint values, the top flagged true and the bottom false.
 */
package com.torvetia.app.sdk

/**
 * Represents a vertical segment between a top and a bottom
 */

internal data class HeightSegment(val top: Float, val bottom: Float) {
    val topSegment = YPoint(top, true)
    val bottomSegment = YPoint(bottom, false)
}
