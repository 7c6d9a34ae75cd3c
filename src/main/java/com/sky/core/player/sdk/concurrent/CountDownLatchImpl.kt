/*
 * Lets callers wait until a count set at construction reaches zero. countDown lowers it under a
 * shared lock and wakes every waiter when it hits exactly zero; await waits on the lock's
 * condition while the count stays above zero.
 */
package com.sky.core.player.sdk.concurrent

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Implementation of [CountDownLatch].
 */
internal class CountDownLatchImpl(initialCount: Int) : CountDownLatch {
    private var count: Int
    private val lock = ReentrantLock()
    private val condition = lock.newCondition()

    init {
        // Zero is allowed, and then await returns at once.
        require(initialCount >= 0) { "initialCount < 0" }
        count = initialCount
    }

    override fun countDown() {
        lock.withLock {
            count--
            if (count == 0) {
                condition.signalAll()
            }
        }
    }

    override suspend fun await() {
        // The count is checked under the lock so a countDown between check and wait is not missed
        lock.withLock {
            while (count > 0) {
                condition.await()
            }
        }
    }
}
