/*
 * Immutable rectangle given by origin and size, with its area and an equivalent Rect computed once
 * at construction.
 */
package com.torvetia.app.sdk

import android.graphics.Rect

/**
 * Represents a view's frame
 */
data class Frame(val x: Int, val y: Int, val width: Int, val height: Int) {
    val area = width * height
    val bounds = Rect(x, y, x + width, y + height)

    companion object {
        val ZERO = Frame(0, 0, 0, 0)
    }

    constructor(rect: Rect) : this(rect.left, rect.top, rect.width(), rect.height())
}
