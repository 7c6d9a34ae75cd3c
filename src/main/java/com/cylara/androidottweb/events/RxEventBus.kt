/*
 * One shared PublishSubject: sendEvent pushes events, and getEvents subscribers receive only
 * events sent after they subscribe, on the sender's thread.
 */
package com.cylara.androidottweb.events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxEventBus {

    private val subject : PublishSubject<BaseEvent> = PublishSubject.create()

    fun sendEvent(baseEvent: BaseEvent) {
        subject.onNext(baseEvent)
    }

    fun getEvents(): Observable<BaseEvent> {
        return subject
    }
}
