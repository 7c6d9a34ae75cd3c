// Stand-in for the player core's latch contract (not served by Maven Central).
package com.sky.core.player.sdk.concurrent

interface CountDownLatch {
    fun countDown()

    suspend fun await()
}
