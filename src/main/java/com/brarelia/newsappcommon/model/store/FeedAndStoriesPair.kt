/*
 * Combines a possibly null feed with its story list into an android.util.Pair, keeping both values
 * exactly as they arrive.
 */
package com.brarelia.newsappcommon.model.store

import android.util.Pair
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.NewsItem
import rx.functions.Func2

internal object FeedAndStoriesPair : Func2<Feed?, List<NewsItem>, Pair<Feed?, List<NewsItem>>> {
    override fun call(t1: Feed?, t2: List<NewsItem>): Pair<Feed?, List<NewsItem>> = Pair(t1, t2)
}
