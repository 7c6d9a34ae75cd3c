/*
 * Checks the push autopilot's take-off: stored settings are applied, and the first-run tag is
 * subscribed only once.
 */
package com.brarelia.newsappcommon

import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.push.NBCAutopilot
import com.urbanairship.UAirship
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestNewsApplication::class)
class NBCAutopilotTest {
    @Test
    fun takeOffAppliesStoredSettingsAndSubscribesTheFirstRunTagOnce() {
        val app = D.I().application
        val prefs = D.I().sharedPreferences
        prefs.edit().putBoolean("pref_key_quiet_time", false).commit()
        val autopilot = NBCAutopilot()
        val push = UAirship.shared().pushManager
        // Tags are cleared so that only what take-off adds is seen.
        push.tags = emptySet()

        UAirship.takeOff(app, autopilot.createAirshipConfigOptions(app), autopilot)

        assertTrue(push.userNotificationsEnabled)
        assertFalse(push.isQuietTimeEnabled)
        // The quiet-time interval has two entries even though quiet time is disabled.
        assertEquals(2, push.quietTimeInterval.size)
        // "breaking" and "firstRun" come from the default mappings in TestAppVals.
        assertEquals(setOf("breaking"), push.tags)
        assertFalse(prefs.getBoolean("firstRun", true))

        push.tags = emptySet()
        // firstRun is now false, so a second ready call adds no tag.
        autopilot.onAirshipReady(UAirship.shared())
        assertEquals(emptySet<String>(), push.tags)
    }
}
