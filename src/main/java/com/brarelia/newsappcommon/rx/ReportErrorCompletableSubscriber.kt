/*
 * Completable subscriber that runs an optional callback on completion and reports any error as a
 * nonfatal crash tagged with the given context string.
 */
package com.brarelia.newsappcommon.rx

import com.brarelia.newsappcommon.injection.D
import rx.Completable
import rx.CompletableSubscriber
import rx.Subscription

open class ReportErrorCompletableSubscriber(private val errorContext: String,
                                       private val completeAction: () -> Unit  = {}) : CompletableSubscriber {

    override fun onSubscribe(subscription: Subscription) {
    }

    override fun onCompleted() {
        completeAction()
    }

    override fun onError(throwable: Throwable) {
        D.I().crashManager.reportNonfatal(throwable, errorContext)
    }
}
