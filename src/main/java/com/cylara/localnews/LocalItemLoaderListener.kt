/*
 * Callback that gets each request's Subscription when a loader starts one.
 */
package com.cylara.localnews

import rx.Subscription

interface LocalItemLoaderListener {
    fun onSubscribe(subscription: Subscription)
}
