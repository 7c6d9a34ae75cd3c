/*
 * A notification record that Jackson builds from JSON fields and that SqlModelStore can store,
 * with extractors for the columns it indexes.
 */
package com.brarelia.newsappcommon.neomodel.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.brarelia.newsappcommon.neomodel.store.SqlModelStore

class NotificationItem(@JsonProperty("id") id: String,
                           @JsonProperty("title") val title: String,
                           @JsonProperty("updated") val updated: Long,
                           @JsonProperty("notificationId") val notificationId: String?) : SqlModelStore.StorableModel {
  override val id: String
  init {
    this@NotificationItem.id = id
  }
  companion object {

    /**
     * Maps each index key to a lambda that reads that value from an item; the notification id key
     * is lowercase and its value may be null.
     */
    val indices: Map<String, (NotificationItem) -> Any?> = mapOf<String, (NotificationItem) -> Any?>(Pair("updated", { r: NotificationItem ->  r.updated }),
                                                                                                     Pair("notificationid", { r: NotificationItem ->  r.notificationId }))
  }
}
