/*
 * Declares argument bundle keys for a main feed's id, title and logo and a sidebar feed's id and
 * title, on top of the double-pane layout.
 */
package com.brarelia.newsappui.fragments

abstract class FrontWithRelatedFront : DoublePaneFragment() {

    @JvmField protected val ARGS_MAIN_FEED_ID = "mainFeedId"
    @JvmField protected val ARGS_MAIN_FEED_TITLE = "mainFeedTitle"
    @JvmField protected val ARGS_MAIN_FEED_LOGO = "mainFeedLogo"
    @JvmField protected val ARGS_SIDEBAR_FEED_ID = "sidebarId"
    @JvmField protected val ARGS_SIDEBAR_TITLE = "sidebarTitle"
}
