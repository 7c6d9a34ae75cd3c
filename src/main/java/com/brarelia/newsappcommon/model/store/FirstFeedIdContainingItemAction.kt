/*
 * Returns the first feed id whose playlist holds itemId, or null when no feed contains it.
 */
package com.brarelia.newsappcommon.model.store

import rx.functions.Func1

internal class FirstFeedIdContainingItemAction(private val store: LegacyModelStore, private val itemId: String) : Func1<Unit, String?> {
    override fun call(t: Unit): String? = store.playlistCollection.containingItem(itemId).firstOrNull()
}
