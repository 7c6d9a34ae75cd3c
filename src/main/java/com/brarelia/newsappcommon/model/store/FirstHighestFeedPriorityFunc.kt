/*
 * Ignores its input and returns the first feed, sorted by numeric priority then feed order.
 */
package com.brarelia.newsappcommon.model.store

import com.brarelia.newsappcommon.model.storables.Feed

import rx.functions.Func1

class FirstHighestFeedPriorityFunc(val store: NBCModelStore): Func1<Unit,Feed?> {
    override fun call(t: Unit?): Feed? {
        return store.feedModel.first(null, null, store.priorityFeedOrder)
    }

}
