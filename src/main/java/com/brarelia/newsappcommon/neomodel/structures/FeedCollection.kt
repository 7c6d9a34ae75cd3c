/*
 * Pairs a feed with its news items, which default to an empty list.
 */
package com.brarelia.newsappcommon.neomodel.structures

import com.brarelia.newsappcommon.neomodel.model.Feed
import com.brarelia.newsappcommon.neomodel.model.NewsItem
import java.util.Collections

/**
 * Container for pairs of [Feed]s and lists of [NewsItem]s.
 */
data class FeedCollection(
        val feed: Feed,
        val items: List<NewsItem> = Collections.emptyList()
) {
    /**
     * Computed once on first access. It is the first non-null cover art URL among the items, in
     * order, or null if none has one.
     */
    val imageUrl: String? by lazy {
        items.asSequence().map { it.getCoverArtUrl() }.firstOrNull { it != null }
    }
}
