/*
 * Checks MobileAppAutopilot.setupActionButtons through Probe, a subclass that makes it callable.
 * With the group, settings and share ids from NewsAppVals' default mappings, it must register one
 * group, notification_settings_and_share, holding a share button then a settings button with their
 * string labels. With an empty settings id it must register no group at all.
 */
package com.brarelia.newsappui

import com.brarelia.newsappcommon.TestNewsApplication
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappui.utils.MobileAppAutopilot
import com.renravel.msnbc.utils.NewsAppVals
import com.urbanairship.push.PushManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestNewsApplication::class)
class MobileAppAutopilotTest {
    class Probe : MobileAppAutopilot() {
        /**
         * Forwards straight to setupActionButtons on the given PushManager.
         */
        fun setup(m: PushManager, group: String?, settings: String?, share: String?) = setupActionButtons(m, group, settings, share)
    }

    @Test
    fun registersShareThenSettingsUnderTheAppsGroupId() {
        val ids = NewsAppVals(D.I().application).defaultUAMappings
        val push = PushManager()
        Probe().setup(push, ids["com.urbanairship.interactive_type"], ids["buttonId.settings"], ids["buttonId.share"])

        val buttons = push.getNotificationActionGroup("notification_settings_and_share").notificationActionButtons
        // Share comes before settings in the group.
        assertEquals(listOf("share", "notification_settings"), buttons.map { it.id })
        assertEquals(listOf(R.string.share, R.string.action_settings), buttons.map { it.label })
    }

    @Test
    fun registersNothingWhenAnIdIsEmpty() {
        val push = PushManager()
        Probe().setup(push, "group", "", "share")
        assertNull(push.getNotificationActionGroup("group"))
    }
}
