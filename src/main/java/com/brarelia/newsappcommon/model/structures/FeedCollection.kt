package com.brarelia.newsappcommon.model.structures

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.NewsItem

import java.util.Collections

/**
 * A data structure that holds the feed and a list of news items
 */
data class FeedCollection(val feed: Feed, val items: List<NewsItem> = Collections.emptyList()) {
  /**
   * First non-null cover art across items, in order; null when items is empty or none have art.
   */
  val imageUrl: String? by lazy {
    items.asSequence().map { it.coverArtUrl }.firstOrNull { it != null }
  }
}
