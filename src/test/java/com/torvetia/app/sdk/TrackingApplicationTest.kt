/*
 * Drives two activities through their lifecycles and checks that currentActivity follows the
 * latest one started, resumed or paused. It stays on the other when one is destroyed and becomes
 * null once both are gone.
 */
package com.torvetia.app.sdk

import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TrackingApplication::class)
class TrackingApplicationTest {

    @Test
    fun keepsTheActivityInFrontUntilOneIsDestroyed() {
        val app = ApplicationProvider.getApplicationContext<TrackingApplication>()
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(first.get(), app.currentActivity)

        // Only create and start run, yet the second already replaces the first.
        val second = Robolectric.buildActivity(Activity::class.java).create().start()
        assertSame(second.get(), app.currentActivity)
        first.pause()
        // a pause still records the paused activity
        assertSame(first.get(), app.currentActivity)
        second.resume()
        assertSame(second.get(), app.currentActivity)

        // Destroying the activity that is not current leaves currentActivity on the other.
        first.stop().destroy()
        assertSame(second.get(), app.currentActivity)
        second.pause().stop().destroy()
        assertNull(app.currentActivity)
    }
}
