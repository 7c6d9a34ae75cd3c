package com.cylara.rx

import okhttp3.Call
import okhttp3.Response
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers

/**
 * Runs the blocking execute() on the io scheduler; unsubscribing cancels the call.
 */
fun rxexecute(call: Call): Observable<Response> =
    Observable.create(Observable.OnSubscribe<Response> { subscriber ->
        subscriber.add(object : Subscription {
            override fun isUnsubscribed(): Boolean = call.isCanceled()
            override fun unsubscribe() = call.cancel()
        })
        subscriber.onNext(call.execute())
        subscriber.onCompleted()
    }).subscribeOn(Schedulers.io())
