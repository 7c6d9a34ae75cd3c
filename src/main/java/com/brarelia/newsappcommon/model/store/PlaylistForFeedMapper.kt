/*
 * For each feed, loads its playlist stories through the store, capped by limit before any type
 * filtering, and wraps them as a FeedCollection.
 */
package com.brarelia.newsappcommon.model.store

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.structures.FeedCollection
import rx.Observable
import rx.functions.Func1

internal class PlaylistForFeedMapper(private val store: LegacyModelStore, val limit: Int?) : Func1<Feed, Observable<FeedCollection>> {
    override fun call(t: Feed): Observable<FeedCollection> = store.playlistWithItemsForFeed(t, limit)
}
