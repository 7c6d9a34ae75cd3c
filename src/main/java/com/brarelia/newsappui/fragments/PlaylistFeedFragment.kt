/*
 * Shows a feed list limited to one playlist type. The type is stored by its enum name in the
 * fragment arguments, parsed on first use, and then drives both the feed filter and the
 * model-store query.
 */
package com.brarelia.newsappui.fragments

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.structures.FeedCollection
import com.brarelia.newsappui.R

import rx.Observable

open class PlaylistFeedFragment() : BaseFeedFragment() {
    private val FEED_PLAYLIST_TYPE = "feedPlaylistType"

    /**
     * Falls back to Sections when no type was stored; valueOf throws on a stored name that is not
     * a PlaylistType constant.
     */
    private val type by lazy { Feed.PlaylistType.valueOf(arguments!!.getString(FEED_PLAYLIST_TYPE, Feed.PlaylistType.Sections.toString())) }

    constructor (type: Feed.PlaylistType) : this() {
        arguments!!.putString(FEED_PLAYLIST_TYPE, type.toString())
        arguments!!.putInt(ARGS_TITLE_LOGO, R.drawable.nav_bar_logo)
    }

    override fun sectionMatters(feed: Feed): Boolean {
        return feed.playlistType == type
    }

    override val feedQuery: Observable<List<FeedCollection>> by lazy {
        modelStore.feedsByPlaylistType(type).map { it.map { FeedCollection(it)}}
    }
}
