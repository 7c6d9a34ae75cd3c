/*
 * Applies the store's filterOutRelated to each feed list when excludeRelated is true; otherwise it
 * returns the list unchanged.
 */
package com.brarelia.newsappcommon.model.store

import com.brarelia.newsappcommon.model.storables.Feed
import rx.functions.Func1

internal class ExcludeRelatedMapper(private val store: LegacyModelStore, private val excludeRelated: Boolean) : Func1<List<Feed>, List<Feed>> {
    override fun call(t: List<Feed>): List<Feed> = if (excludeRelated) store.filterOutRelated(t) else t
}
