/*
 * Turns MediatorLiveData into a single-delivery event stream. Each observer is wrapped in an
 * ObserverWrapper, and the wrappers are tracked per LifecycleOwner. setValue first marks every
 * tracked wrapper as pending and then lets LiveData dispatch. A wrapper forwards a value only
 * while its flag is set, and clears the flag when it does. So a value reaches each observer at
 * most once, and an observer that becomes active again later does not receive it a second time.
 */
package com.cylara.utils

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("unused")
class LiveEvent<T> : MediatorLiveData<T>() {

    /**
     * The map and its sets are concurrent, so iterating them in setValue does not throw if
     * wrappers are added or removed meanwhile.
     */
    private val observers = ConcurrentHashMap<LifecycleOwner, MutableSet<ObserverWrapper<T>>>()

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val wrapper = ObserverWrapper(observer)
        observers[owner]?.apply {
            add(wrapper)
        } ?: run {
            val set = Collections.newSetFromMap(ConcurrentHashMap<ObserverWrapper<T>, Boolean>())
            set.add(wrapper)
            observers[owner] = set
        }
        super.observe(owner, wrapper)
    }

    override fun removeObservers(owner: LifecycleOwner) {
        observers.remove(owner)
        super.removeObservers(owner)
    }

    override fun removeObserver(observer: Observer<in T>) {
        observers.iterator().forEach { (key, value) ->
            val matches = value.filter { it === observer || it.wraps(observer) }
            matches.forEach { wrapper ->
                value.remove(wrapper)
                super.removeObserver(wrapper)
            }
            if (matches.isNotEmpty()) {
                if (value.isEmpty())
                    observers.remove(key)
            }
        }
        super.removeObserver(observer)
    }

    @MainThread
    override fun setValue(value: T?) {
        // The flags must be raised before super.setValue, because LiveData dispatches to the
        // wrappers inside that call.
        observers.forEach {
            it.value.forEach {
                it.newValue()
            }
        }
        super.setValue(value)
    }

    @MainThread
    fun call() {
        // Emits null for events that carry no payload; like any other value, it is delivered once
        // per observer.
        value = null
    }

    private class ObserverWrapper<T>(private val observer: Observer<in T>) : Observer<T> {
        private val pending = AtomicBoolean(false)

        override fun onChanged(value: T) {
            // compareAndSet both tests and clears the flag, so a repeated dispatch of the same
            // value is dropped.
            if (pending.compareAndSet(true, false))
                observer.onChanged(value)
        }

        fun newValue() {
            pending.set(true)
        }

        fun wraps(other: Observer<*>) = observer === other
    }
}
