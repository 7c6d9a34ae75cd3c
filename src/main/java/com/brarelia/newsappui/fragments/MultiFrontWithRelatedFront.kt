/*
 * Double-pane base whose second constructor stores arguments in the fragment bundle under the keys
 * declared here. These are a main feed's id, group, title and item count, plus a related sidebar
 * feed's id and title.
 */
package com.brarelia.newsappui.fragments

abstract class MultiFrontWithRelatedFront : DoublePaneFragment {

    @JvmField protected val ARGS_MAIN_FEED_ID = "mainFeedId"
    @JvmField protected val ARGS_MAIN_FEED_GROUP = "mainFeedGroup"
    @JvmField protected val ARGS_MAIN_FEED_TITLE = "mainFeedTitle"
    @JvmField protected val ARGS_MAIN_FEED_ITEM_COUNT = "mainFeedItemCount"
    @JvmField protected val ARGS_SIDEBAR_FEED_ID = "sidebarId"
    @JvmField protected val ARGS_SIDEBAR_TITLE = "sidebarTitle"

    constructor()

    /**
     * Delegates to the empty constructor first, after which arguments must be non-null or each !!
     * throws. Null titles are stored as null.
     */
    constructor(feedId: String, feedGroup: String, mainTitle: String?, mainItemCount: Int, relatedId: String, relatedTitle: String?) : this() {
        arguments!!.putString(ARGS_MAIN_FEED_ID, feedId)
        arguments!!.putString(ARGS_MAIN_FEED_TITLE, mainTitle)
        arguments!!.putString(ARGS_MAIN_FEED_GROUP, feedGroup)
        arguments!!.putInt(ARGS_MAIN_FEED_ITEM_COUNT, mainItemCount)
        arguments!!.putString(ARGS_SIDEBAR_FEED_ID, relatedId)
        arguments!!.putString(ARGS_SIDEBAR_TITLE, relatedTitle)
    }

}
