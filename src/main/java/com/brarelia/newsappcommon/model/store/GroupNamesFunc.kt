/*
 * Returns each distinct feed group name in feed order, with a null group mapped to an empty
 * string.
 */
package com.brarelia.newsappcommon.model.store

import rx.functions.Func1

class GroupNamesFunc(private val store: NBCModelStore) : Func1<Unit,List<String>> {
    override fun call(t: Unit): List<String> {
        return store.feedModel.query(null, null, store.feedOrder,null).map { it.group ?: ""} .distinct()
    }

}
