/*
 * Flattens a feed list into an observable that emits each feed in list order, for use with
 * flatMap.
 */
package com.brarelia.newsappcommon.model.store

import com.brarelia.newsappcommon.model.storables.Feed
import rx.Observable
import rx.functions.Func1

internal object FeedsToObservable : Func1<List<Feed>, Observable<Feed>> {
    override fun call(t: List<Feed>): Observable<Feed>? = Observable.from(t)
}
