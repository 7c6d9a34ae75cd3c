/*
 * Small RxJava helpers. One wraps an Observable so it logs the time from subscription to
 * termination. One turns a function into a one-item Observable. One runs a fire-and-forget IO task
 * whose failures are reported as nonfatal crashes.
 */
package com.brarelia.newsappcommon.rx

import com.brarelia.newsappcommon.instrumentation.NBCLog
import rx.Completable
import rx.CompletableSubscriber
import rx.Observable
import rx.Subscriber
import rx.functions.Action0
import rx.schedulers.Schedulers

/**
 * When disabled, the original Observable is returned unchanged and no timing is added.
 */
fun <T> Observable<T>.time(tag: String, message: String, enabled: Boolean = true): Observable<T> {
    var receiver = this
    if (enabled)
        receiver = receiver.compose<T>(timer<T>(tag, message))
    return receiver
}

fun <T> observable(action: () -> T): Observable<T> {
    return Observable.create(object : Observable.OnSubscribe<T> {
        override fun call(it: Subscriber<in T>) {
            it.onNext(action())
            it.onCompleted()
        }

    })
}

/**
 * Nothing is returned to wait on or cancel. If the task throws, onError is called and onCompleted
 * is skipped.
 */
fun simpleBackgroundIoTask(context: String, task: Action0) {
    Completable.create(object : Completable.OnSubscribe {
        override fun call(it: CompletableSubscriber) {
            try {
                task.call()
            } catch (e: Throwable) {
                it.onError(e)
                return
            }
            it.onCompleted()
        }
    })
            .subscribeOn(Schedulers.io())
            .subscribe(ReportErrorCompletableSubscriber(context))
}

fun <T> timer(tag: String, name: String): Observable.Transformer<in T, out T> {
    return Observable.Transformer<T, T> { source ->
        // Start time in milliseconds, kept per transformed observable
        var start = 0.0
        // Dividing nanoTime by 1e6 gives milliseconds as a double. For example, a 1,500,000 ns gap
        // logs as 1.50ms.
        source.doOnSubscribe { start = System.nanoTime() / 1000000.0 }
                .doOnTerminate {
                    val end = System.nanoTime() / 1000000.0
                    val total = String.format("%.2f", end - start)
                    NBCLog.d(tag, "Timer $name: ${total}ms")
                }
    }
}
