package com.calrara.streamsentrycore.util

import com.calrara.streamsentrycore.shared.StreamSentryShared
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Process-wide bus of SDK events. Events are not replayed: a subscriber sees only what is sent
 * after it subscribed.
 */
object SSEventBus {
    private val events = MutableSharedFlow<StreamSentryShared.SSEvent>(extraBufferCapacity = 64)

    fun sendEvent(event: StreamSentryShared.SSEvent) {
        events.tryEmit(event)
    }

    fun subscribe(scope: CoroutineScope, block: suspend (StreamSentryShared.SSEvent) -> Unit): Job =
        scope.launch(start = CoroutineStart.UNDISPATCHED) { events.collect { block(it) } }
}
