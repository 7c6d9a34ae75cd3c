package com.cyratra.android

/**
 * The callback takes no arguments, so implementers get no click details.
 */
interface TBLOnWebViewClickListener {
    /**
     * Click on webView callback.
     */
    fun onWebViewClick()
}
