/*
 * Reports whether itemId has a saved entry, using a lookup by id in the saved-item model.
 */
package com.brarelia.newsappcommon.model.store

import rx.functions.Func1

internal class IsSavedAction(private val store: LegacyModelStore, private val itemId: String) : Func1<Unit, Boolean> {
    override fun call(t: Unit): Boolean = store.savedItemModel.getById(itemId) != null
}
