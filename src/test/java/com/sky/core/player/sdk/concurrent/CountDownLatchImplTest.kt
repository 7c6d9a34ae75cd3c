/*
 * Checks CountDownLatchImpl: await blocks until the count reaches zero, counts may come from
 * another thread, a zero count returns at once, and a negative count is refused by the
 * constructor.
 */
package com.sky.core.player.sdk.concurrent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CountDownLatchImplTest {

    @Test
    fun awaitReturnsOnceEveryCountDownHasHappened() = runBlocking {
        val latch = CountDownLatchImpl(2)
        // The waiter runs on the IO dispatcher, leaving runBlocking's thread free to count down.
        val waiting = async(Dispatchers.IO) { latch.await(); "released" }
        latch.countDown()
        // After one of two counts the waiter must still be pending 100 ms later.
        Thread.sleep(100)
        assertFalse(waiting.isCompleted)
        // The last count comes from another thread; withTimeout turns a missed release into a
        // failure after five seconds.
        thread { latch.countDown() }
        assertEquals("released", withTimeout(5000) { waiting.await() })
        // a zero count never blocks
        withTimeout(1000) { CountDownLatchImpl(0).await() }
    }

    @Test(expected = IllegalArgumentException::class)
    fun negativeCountIsRejected() {
        CountDownLatchImpl(-1)
    }
}
