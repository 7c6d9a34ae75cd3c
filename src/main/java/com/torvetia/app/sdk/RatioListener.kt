/*
 * Callback that receives an integer ratio and an optional target node.
 */
package com.torvetia.app.sdk

interface RatioListener {
    fun onRatioChanged(ratio: Int, targetView: ViewNode?)
}
