/*
 * Passes a found feed through unchanged. When the upstream feed is null, it switches to a store
 * lookup of fallbackId.
 */
package com.brarelia.newsappcommon.model.store

import com.brarelia.newsappcommon.model.storables.Feed
import rx.Observable
import rx.functions.Func1

internal class FeedByIdFallback(private val store: LegacyModelStore, private val fallbackId: String) : Func1<Feed?, Observable<Feed?>> {
    override fun call(t: Feed?): Observable<Feed?> {
        return if (t != null) Observable.just(t) else store.feedById(fallbackId)
    }
}
