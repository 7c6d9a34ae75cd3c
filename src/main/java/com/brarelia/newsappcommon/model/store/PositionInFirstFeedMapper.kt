/*
 * Maps each upstream value to a position lookup of itemId through getPositionInFeed, passing an
 * empty feed id.
 */
package com.brarelia.newsappcommon.model.store

import rx.Observable
import rx.functions.Func1

internal class PositionInFirstFeedMapper(private val store: LegacyModelStore, private val itemId: String) : Func1<String?, Observable<StoryPosition>> {
    override fun call(t: String?): Observable<StoryPosition> =  store.getPositionInFeed(itemId, "")
}
