/*
 * Checks that CountingBus, built through its builder with both no-subscriber options off, delivers
 * posts to a registered onEvent method. It also checks that contains reports membership before and
 * after unregistering.
 */
package de.greenrobot.event

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CountingBusTest {
    /**
     * A subscriber whose onEvent(String) collects every posted string.
     */
    class Listener { val got = mutableListOf<String>(); fun onEvent(e: String) { got += e } }

    @Test fun deliversToRegisteredSubscribersAndTracksThem() {
        // as the app module builds its bus
        val bus = CountingBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build() as CountingBus
        val listener = Listener()
        bus.register(listener)
        bus.post("story-loaded")
        assertEquals(listOf("story-loaded"), listener.got)
        assertTrue(bus.contains(listener))
        bus.unregister(listener)
        // A second unregister of the same listener is expected to pass without an error.
        bus.unregister(listener)
        bus.post("ignored")
        assertEquals(1, listener.got.size)
        assertFalse(bus.contains(listener))
    }
}
