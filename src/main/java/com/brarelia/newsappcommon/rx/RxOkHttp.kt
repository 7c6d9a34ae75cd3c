/*
 * Wraps a blocking OkHttp call as an Observable that emits its single response and then completes,
 * subscribed on the IO scheduler.
 */
package com.brarelia.newsappcommon.rx

import okhttp3.Call
import okhttp3.Response
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers

fun Call.rxexecute(): Observable<Response> {

    val call = this
    return Observable
            .create(Observable.OnSubscribe { subscriber ->
                subscriber.add(object : Subscription {
                    override fun isUnsubscribed(): Boolean {
                        return call.isCanceled()
                    }

                    override fun unsubscribe() {
                        call.cancel()
                    }
                })
                // execute() blocks, which is why subscribeOn below moves it off the subscribing
                // thread.
                subscriber.onNext(call.execute())
                subscriber.onCompleted()
            })
            .subscribeOn(Schedulers.io())
}
