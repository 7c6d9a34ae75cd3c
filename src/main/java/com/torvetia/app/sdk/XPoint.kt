/*
 * Sweep event at x that opens or closes a frame's height segment.
 */
package com.torvetia.app.sdk

internal data class XPoint(val x: Float, val isStart: Boolean, val height: HeightSegment)
