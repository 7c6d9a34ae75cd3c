/*
 * Holds the id and optional save date of a saved item as a storable model, and lists the save date
 * in a name-to-property index map.
 */
package com.brarelia.newsappcommon.neomodel.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.brarelia.newsappcommon.neomodel.store.SqlModelStore
import java.util.Date
import kotlin.reflect.KProperty1

class SavedItem(
    @JsonProperty("id")
    override val id: String,

    @JsonProperty("saveDate")
    val saveDate: Date?
) : SqlModelStore.StorableModel {
    companion object {
        /**
         * Keys are column names; each property may read null.
         */
        val indices: Map<String, KProperty1<SavedItem, Date?>> = mapOf(
            "saveDate" to SavedItem::saveDate
        )
    }
}
