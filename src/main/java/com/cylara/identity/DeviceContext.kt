/*
 * Reports the screen orientation, with None as a third value.
 */
package com.cylara.identity

enum class Orientation { Portrait, Landscape, None }

interface DeviceContext {
    fun getOrientation(): Orientation
}
