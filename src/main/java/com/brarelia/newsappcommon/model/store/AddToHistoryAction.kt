/*
 * Records a read of an item. It starts a fetch of the item when it is not stored locally,
 * reporting errors only, and trims older history by readDate against HISTORY_LIMIT. It then stores
 * a new entry stamped with the current time and returns its id or null.
 */
package com.brarelia.newsappcommon.model.store

import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.HistoryItem
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import java.util.Date
import rx.functions.Func1

internal class AddToHistoryAction(private val store: LegacyModelStore, private val id: String) : Func1<Unit, Long?> {
    override fun call(t: Unit?): Long? {
        val item = HistoryItem(id, Date())
        D.I().legacyApiManager.getNewsItemIfNotLocal(id).subscribe(ReportErrorObserver("addToHistory"))
        val deleted = store.historyItemModel.removeOlder("readDate", LegacyModelStore.HISTORY_LIMIT)
        if (deleted > 0) NBCLog.d("LegacyModelStore", "Deleted "+deleted+" old history items")
        return store.historyItemModel.store(listOf(item)).firstOrNull()
    }
}
