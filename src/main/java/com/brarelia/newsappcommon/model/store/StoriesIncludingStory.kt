/*
 * Ensures itemId is in a story list. A list that already contains it passes through unchanged;
 * otherwise the item is fetched and put first, so [b, c] with a becomes [a, b, c]. A missing item
 * fails the stream.
 */
package com.brarelia.newsappcommon.model.store

import com.brarelia.newsappcommon.model.storables.NewsItem
import rx.Observable
import rx.functions.Func1

internal class StoriesIncludingStory(private val store: LegacyModelStore, private val itemId: String) : Func1<List<NewsItem>, Observable<List<NewsItem>>> {
    override fun call(t: List<NewsItem>): Observable<List<NewsItem>> =
            if (t.none { it.id == itemId })
                store.newsItemById(itemId).map {if (it == null) throw RuntimeException("Story not found") else arrayListOf(it).apply{addAll(t)}}
            else Observable.just(t)
}
