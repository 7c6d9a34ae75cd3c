/*
 * Base loader that fetches one kind of API response, keeps the latest one, and reloads it each
 * time its timer fires loadDataFromObserver. Subclasses start a request in loadDataFromObserver,
 * store its Subscription here so cancelCall can end it, and pass results to saveResponse, which
 * hands them on to saveData.
 */
package com.cylara.localnews

import com.cylara.model.store.ModelStore
import com.cylara.model.structures.ApiResponse
import com.cylara.utils.NBCTimer
import rx.Subscription

abstract class LocalItemLoader constructor(updateTimerPrefKey: String, updateInterval: Int) {

    var subscription: Subscription? = null

    var responseReceived: Boolean = false
        private set

    var listener: LocalItemLoaderListener? = null
        private set

    private val timer: NBCTimer = NBCTimer(updateTimerPrefKey, updateInterval) {
        loadDataFromObserver()
    }

    protected var response: ApiResponse? = null
        private set

    interface Listener

    fun stopUpdates() {
        timer.cancel()
        cancelCall()
        listener = null
    }

    open fun invalidateData() {
        response = null
        responseReceived = false
    }

    /**
     * The first listener given is kept until stopUpdates clears it, and a call made while no
     * listener is held does nothing. With no saved response it loads at once and starts the timer;
     * otherwise it only updates the timer.
     */
    fun updateData(newListener: LocalItemLoaderListener? = null) {

        if (listener == null) {
            listener = newListener
        }

        listener?.let { currentListener ->

            if (response == null) {
                loadDataFromObserver()
                timer.start()
            } else {
                timer.update()
            }
        }
    }

    protected fun saveResponse(responseData: ModelStore.ResponseData<*>?) {
        // Set even when the response is null, so a finished but empty load still counts as
        // received.
        responseReceived = true
        response = responseData?.response
        saveData(response)
    }

    fun cancelCall() {
        subscription?.let {
            if (!it.isUnsubscribed) {
                it.unsubscribe()
            }
        }
    }

    abstract fun loadDataFromObserver()
    abstract fun saveData(response: ApiResponse?)
}
