/*
 * Queries feeds whose _typeRaw column equals the given type, ordered numerically by the store's
 * feedOrder expression.
 */
package com.brarelia.newsappcommon.model.store

import com.brarelia.newsappcommon.model.storables.Feed
import rx.functions.Func1

internal class FeedsByTypeAction(private val store: LegacyModelStore, private val type: Feed.Type) : Func1<Unit, List<Feed>> {
    override fun call(t: Unit): List<Feed> =
        store.feedModel.query("_typeRaw=?", listOf(type), store.feedOrder)
}
