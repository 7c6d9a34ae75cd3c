/*
 * Holds a saved item's id and optional save date as a storable model. A companion map pairs the
 * name saveDate with its property reference.
 */
package com.brarelia.newsappcommon.model.storables

import com.fasterxml.jackson.annotation.JsonProperty
import com.brarelia.newsappcommon.model.store.SqlModelStore
import java.util.Date

class SavedItem (
        @JsonProperty("id") override val id: String,
        @JsonProperty("saveDate") val saveDate: Date?
) : SqlModelStore.StorableModel {
    companion object {
        val indices = mapOf(
                "saveDate" to SavedItem::saveDate
        )
    }
}
