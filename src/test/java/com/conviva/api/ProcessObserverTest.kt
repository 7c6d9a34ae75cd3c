/*
 * Checks that ProcessObserver reports foreground once across two activity starts and background
 * only when the last started activity stops. It also checks that nothing is reported after the
 * callback is removed. Each callback appends to a list that the test asserts on.
 */
package com.conviva.api

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProcessObserverTest {

    @Test
    fun reportsForegroundOnFirstStartAndBackgroundOnLastStop() {
        val events = mutableListOf<String>()
        val observer = ProcessObserver.getInstance()
        observer.register(ApplicationProvider.getApplicationContext<Application>())
        observer.setCallback(object : ProcessObserver.Callback {
            override fun onAppBackground() { events += "background" }
            override fun onAppForeground() { events += "foreground" }
        })

        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        // The second activity is still started, so stopping the first adds nothing.
        first.pause().stop()
        assertEquals(listOf("foreground"), events)
        second.pause().stop()
        assertEquals(listOf("foreground", "background"), events)

        // without a callback nothing is reported
        observer.removeCallback()
        // Starting again after the last stop is a foreground change, but with no callback the list
        // keeps its two entries.
        first.start()
        assertEquals(2, events.size)
    }
}
