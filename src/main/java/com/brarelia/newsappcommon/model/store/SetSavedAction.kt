/*
 * Saving stores a SavedItem for the id, stamped with the current time. Unsaving deletes the saved
 * row by id.
 */
package com.brarelia.newsappcommon.model.store

import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.model.storables.SavedItem
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import java.util.Date
import rx.functions.Func1

internal class SetSavedAction(private val store: LegacyModelStore, private val itemId: String, private val saved: Boolean) : Func1<Unit, Unit> {
    override fun call(t: Unit?) {
        if (saved) {
            // The fetch is subscribed, not awaited, so the saved row is written before the item
            // may arrive. saved() drops saved ids that have no stored news item.
            D.I().legacyApiManager.getNewsItemIfNotLocal(itemId).subscribe(ReportErrorObserver("setSaved"))
            store.savedItemModel.store(listOf(SavedItem(itemId, Date())))
        } else {
            store.savedItemModel.deleteById(itemId)
        }
    }
}
