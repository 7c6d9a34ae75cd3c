/*
 * Deletes every history row and returns the count that delete reports.
 */
package com.brarelia.newsappcommon.model.store

import rx.functions.Func1

internal class DeleteHistoryAction(private val store: LegacyModelStore) : Func1<Unit, Int> {
    override fun call(t: Unit): Int = store.historyItemModel.delete()
}
