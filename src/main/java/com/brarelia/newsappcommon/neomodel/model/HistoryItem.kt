/*
 * Records the date a story with the given id was read, as a storable model whose readDate is
 * exposed by name through indices.
 */
package com.brarelia.newsappcommon.neomodel.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.brarelia.newsappcommon.neomodel.store.SqlModelStore
import java.util.Date
import kotlin.reflect.KProperty1

class HistoryItem(@JsonProperty("id") override val id : String,
                  @JsonProperty("readDate") val readDate : Date?) : SqlModelStore.StorableModel {
    companion object {
        val indices : Map<String, KProperty1<HistoryItem, Date?>> = mapOf(
                HistoryItem::readDate.name to HistoryItem::readDate)
    }
}
