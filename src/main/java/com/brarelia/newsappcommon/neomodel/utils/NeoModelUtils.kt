package com.brarelia.newsappcommon.neomodel.utils

import com.brarelia.newsappcommon.neomodel.store.SqlModelStore

/**
 * Helper method to quickly find the position of a [StorableModel] given its id.
 */
fun <T : SqlModelStore.StorableModel> Collection<T>.findById(id: String) = indexOfFirst { it.id == id }
