/*
 * Holds a fixed copy of a feed's stories with an index that forward, back and skipTo move.
 */
package com.brarelia.tv.util

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.NewsItem

/**
 * A feed's stories as a playlist, starting at current (found by id) or at the first story.
 */
class CollectionIdPlaylistState @JvmOverloads constructor(
        feed: Feed, items: List<NewsItem>, current: NewsItem? = null) : PlaylistState {

    override val playlistId = feed.id
    override val playlistTitle = feed.title
    override val playlistItems = items.toList()
    override var currentIndex = indexOf(current?.id)
        private set

    override val currentId: String?
        get() = playlistItems.getOrNull(currentIndex)?.id

    override fun canPlayNext() = currentIndex < playlistItems.size

    override fun forward() {
        // The index may reach size, one past the last story, where currentId is null and
        // canPlayNext is false; with 3 stories, index 2 moves to 3 and then stops.
        if (currentIndex < playlistItems.size) currentIndex++
    }

    override fun back() {
        if (currentIndex > 0) currentIndex--
    }

    override fun skipTo(itemId: String) {
        currentIndex = indexOf(itemId)
    }

    /**
     * A null or unknown id gives -1, which is raised to 0, the first story.
     */
    private fun indexOf(itemId: String?) = playlistItems.indexOfFirst { it.id == itemId }.coerceAtLeast(0)
}
