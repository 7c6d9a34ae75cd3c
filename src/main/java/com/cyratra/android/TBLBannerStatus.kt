/*
 * Maps each banner status to the event name string reported for it.
 */
package com.cyratra.android

enum class TBLBannerStatus(val eventName: String) {
    DID_SHOW("didShow"),
    DID_LOAD("didLoad"),
    DID_CLICK("didClick"),
    DID_REMOVE_BANNER("didRemoveBanner"),
    LOAD_DID_FAIL("loadDidFail")
}
