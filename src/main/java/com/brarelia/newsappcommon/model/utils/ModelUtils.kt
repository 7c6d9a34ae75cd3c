/*
 * Index lookup over storable models, plus a level-by-level flattening of entries and their nested
 * media lists.
 */
package com.brarelia.newsappcommon.model.utils

import com.brarelia.newsappcommon.model.store.SqlModelStore
import com.brarelia.newsappcommon.model.structures.NewsItemResponse
import java.util.Collections

/**
 * Linear scan that returns the first index whose id matches, or -1 when nothing matches or the
 * collection is empty.
 */
fun <T: SqlModelStore.StorableModel> Collection<T>.findById(id: String): Int {
    forEachIndexed { index, item ->
        if (item.id == id) {
            return index
        }
    }
    return -1
}

// Returns the entries followed by all nested media items, level by level
fun List<NewsItemResponse.Entry>.deepFindMediaItems(): List<NewsItemResponse.Entry> {
    if (size == 0) {
        return emptyList()
    }
    val found = flatMapTo(ArrayList<NewsItemResponse.Entry>()) { it.mediaList ?: Collections.emptyList() }
    return this + found.deepFindMediaItems()
}
