/*
 * Pairs a standard front as the primary pane with a video sidebar front as the secondary pane.
 * Both are built lazily from feed ids, titles and a logo read from this fragment's arguments.
 */
package com.brarelia.newsappui.fragments

class StandardFrontWithVideoSidebar : FrontWithRelatedFront() {
    /**
     * Lazy, so the same child instance is returned on every call.
     */
    private val primary: StandardFrontFragment by lazy {
        val mainFeedId = arguments!!.getString(ARGS_MAIN_FEED_ID)
        val mainFeedTitle = arguments!!.getString(ARGS_MAIN_FEED_TITLE)
        val mainFeedLogo = arguments!!.getInt(ARGS_MAIN_FEED_LOGO)
        StandardFrontFragment(mainFeedId, mainFeedTitle, mainFeedLogo)
    }


    private val secondary: VideoSideBarFrontFragment by lazy {
        val videoFeedId = arguments!!.getString(ARGS_SIDEBAR_FEED_ID)
        val videoFeedTitle = arguments!!.getString(ARGS_SIDEBAR_TITLE)
        VideoSideBarFrontFragment(videoFeedId, videoFeedTitle)
    }

    override fun getPrimaryFragment(): NBCNavFragment = primary

    override fun getSecondaryFragment(): NBCNavFragment = secondary
}
