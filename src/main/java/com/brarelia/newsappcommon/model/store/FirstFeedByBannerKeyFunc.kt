/*
 * Ignores its input and returns the first stored feed whose bannerKey equals the site path, in
 * feed order.
 */
package com.brarelia.newsappcommon.model.store

import com.brarelia.newsappcommon.model.storables.Feed

import rx.functions.Func1

class FirstFeedByBannerKeyFunc(private val sitePath: String, private val store: NBCModelStore): Func1<Unit,Feed?> {
    override fun call(t: Unit?): Feed? {
        return store.feedModel.first("bannerKey=?", listOf(sitePath), store.feedOrder)
    }

}
