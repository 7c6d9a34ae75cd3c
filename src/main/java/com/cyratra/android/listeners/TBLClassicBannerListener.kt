package com.cyratra.android.listeners

/**
 * Banner ads listener.
 */
abstract class TBLClassicBannerListener : TBLClassicListener() {

    /**
     * Called when a new banner is shown.
     */
    open fun bannerDidShow() {}
}
