/*
 * Vertical sweep event at y that opens or closes a span.
 */
package com.torvetia.app.sdk

internal data class YPoint(val y: Float, val isStart: Boolean)
