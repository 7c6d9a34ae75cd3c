package com.brarelia.tv.util

import com.brarelia.newsappcommon.model.storables.NewsItem

/**
 * The playlist being watched and the position in it. forward() past the last item leaves nothing
 * to play, so canPlayNext() turns false.
 */
interface PlaylistState {
    val playlistId: String
    val playlistTitle: String?
    val playlistItems: List<NewsItem>
    val currentIndex: Int
    /** Id of the item at currentIndex, or null once the list is used up. */
    val currentId: String?

    fun canPlayNext(): Boolean
    fun forward()
    fun back()
    fun skipTo(itemId: String)
}
