/*
 * Defines the home screen pager's tabs.
 */
package com.renravel.msnbc.fragments

import com.brarelia.newsappcommon.analyticssupport.TabName
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappui.fragments.HomePagerFragment
import com.brarelia.newsappui.fragments.NBCNavFragment
import com.brarelia.newsappui.fragments.PlaylistFeedFragment
import com.renravel.msnbc.R

internal class NewsHomePagerFragment : HomePagerFragment() {

    /**
     * Pages appear in the order they are added. Each page pairs a fragment with a title string and
     * a tab name. The sections tab reuses the generic playlist feed fragment with the Sections
     * playlist type.
     */
    override fun createTabs() {
        addPage(NewsHomeFragment(), R.string.tab_home, TabName.HOME)
        addPage(InDepthFragment(), R.string.tab_in_depth, TabName.STORYLINES)
        addPage(PlaylistFeedFragment(Feed.PlaylistType.Sections), R.string.tab_sections, TabName.SECTIONS)
        addPage(ShowsFragment(), R.string.tab_shows, TabName.SHOWS)
    }
}
