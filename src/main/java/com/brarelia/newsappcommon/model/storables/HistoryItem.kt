/*
 * Records that the item with this id was read and when, and lists readDate in indices as the one
 * indexed property.
 */
package com.brarelia.newsappcommon.model.storables

import com.fasterxml.jackson.annotation.JsonProperty
import com.brarelia.newsappcommon.model.store.SqlModelStore
import java.util.Date
import kotlin.reflect.KProperty1

class HistoryItem(@JsonProperty("id") override val id: String, @JsonProperty("readDate") val readDate: Date?) : SqlModelStore.StorableModel {
    companion object {
        val indices:Map<String,KProperty1<HistoryItem,Date?>> = mapOf("readDate" to HistoryItem::readDate)
    }
}
