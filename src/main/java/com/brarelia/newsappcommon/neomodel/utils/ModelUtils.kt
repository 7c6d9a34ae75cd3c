package com.brarelia.newsappcommon.neomodel.utils

import com.brarelia.newsappcommon.neomodel.store.SqlModelStore
import com.brarelia.newsappcommon.neomodel.structures.NewsItemResponse

/**
 * Returns the index of the first element whose id equals the given id, or -1 when none matches or
 * the collection is empty.
 */
fun <T : SqlModelStore.StorableModel> Collection<T>.findById(id: String): Int
        = this.indexOfFirst { id == it.id }

/**
 * Extension to Entries which gathers all contained entries and builds a single list recursively
 */
fun List<NewsItemResponse.Entry>.deepFindMediaItems():  List<NewsItemResponse.Entry>
        = if(size == 0) listOf() else //recursion termination
            plus(flatMap { it.mediaList ?: listOf() }
                .deepFindMediaItems()) //continue to recurse down media items
