package com.sky.core.player.addon.common.internal.test

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

/**
 * Runs [block] in a new coroutine, blocking until it completes.
 */
suspend fun runAsyncTest(block: suspend CoroutineScope.() -> Unit) {
    // runBlocking blocks the calling thread, even though this function is itself suspend.
    runBlocking {
        block()
    }
}
