/*
 * Creates shared flows that replay the newest value to late collectors; emitting never suspends
 * because older values are dropped.
 */
package com.cylara.subscriptions

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

fun <T : Any> mutableSharedFlow(): MutableSharedFlow<T> {
    return MutableSharedFlow(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
}
