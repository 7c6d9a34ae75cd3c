package com.cyratra.android.listeners

/**
 * Abstract class for the explore more listener.
 */
abstract class TBLExploreMoreClassicListener : TBLClassicListener() {

    /**
     * Called once the explore more bottom sheet is being opened.
     */
    open fun exploreMoreDidOpen() {}

    /**
     * Called once the explore more bottom sheet is being closed.
     */
    open fun exploreMoreDidClose() {}

    /**
     * Called in case the explore more can not start.
     */
    open fun exploreMoreDidReceiveError(error: String) {}
}
