/*
 * Wraps a LiveData so that each emitted value reaches each observer once.
 */
@file:JvmName("LiveEventKt")

package com.cylara.utils

import androidx.lifecycle.LiveData

fun <T> LiveData<T>.toSingleEvent(): LiveData<T> = LiveEvent<T>().apply {
    addSource(this@toSingleEvent) {
        value = it
    }
}
