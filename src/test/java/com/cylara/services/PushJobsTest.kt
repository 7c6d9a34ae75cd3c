package com.cylara.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.application.NBCApplication
import com.cylara.fragments.ProfileFragment
import com.cylara.media.advanceUntil
import com.cylara.push.AdobeMessagingService
import com.cylara.push.AirshipListener
import com.cylara.shell.shellData
import com.cylara.utils.NBCNotificationProvider
import com.cylara.utils.NotificationHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import com.urbanairship.UAirship
import com.urbanairship.push.NotificationActionButtonInfo
import com.urbanairship.push.NotificationInfo
import com.urbanairship.push.NotificationProxyActivity
import com.urbanairship.push.PushMessage
import com.urbanairship.push.PushProviderBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Push: the program's start takes the push SDK off with its own autopilot, which registers the
 * program's listener, provider and action buttons; opening a push or tapping its buttons starts
 * the main screen; a marketing push through cloud messaging posts a notification that opens its deep link.
 */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    private val app: NBCApplication = ApplicationProvider.getApplicationContext()

    /** the stand-in hosts that the main screen (opened by a push) loads from */
    @get:Rule val data: RuleChain = shellData()

    /** The Application has taken off with the program's autopilot when it started (NBCApplication.onCreate). */
    private fun takeOff() = ShadowLooper.idleMainLooper()

    private fun listener() = UAirship.shared().pushManager.notificationListener

    private fun push(vararg extras: Pair<String, String>) =
        NotificationInfo(PushMessage(Bundle().apply { extras.forEach { putString(it.first, it.second) } }), 1)

    @Test
    fun takeOffRegistersListenerProviderButtonsAndFirstRunTag() {
        takeOff()
        val push = UAirship.shared().pushManager

        assertTrue(UAirship.isFlying())
        assertSame(app, UAirship.getApplicationContext())
        assertTrue(push.notificationListener is AirshipListener)
        assertTrue(push.notificationProvider is NBCNotificationProvider)
        val buttons = push.getNotificationActionGroup("notification_settings_and_share").notificationActionButtons
        assertEquals(listOf("share", "notification_settings"), buttons.map { it.id })
        assertTrue(UAirship.shared().channel.tags.contains("breakingnews"))
    }

    @Test
    fun openingAPushOpensItsLinkInTheMainScreen() {
        takeOff()

        assertTrue(listener().onNotificationOpened(push("url" to "http://localhost:18080/news/story-1")))

        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(started, 0)!!.activityInfo.name)
        assertEquals("http://localhost:18080/news/story-1", started.getStringExtra("id"))
        assertTrue(started.getBooleanExtra("push_notification_open", false))
    }

    @Test
    fun settingsButtonOpensSettingsShareButtonSharesUnknownButtonIsLeft() {
        takeOff()
        val info = push("url" to "http://localhost:18080/news/story-1", "com.urbanairship.push.ALERT" to "Polls close")

        assertTrue(listener().onNotificationForegroundAction(info, NotificationActionButtonInfo("notification_settings", true)))
        // the main screen that it starts opens on the profile tab
        ActivityScenario.launch<MainActivity>(shadowOf(app).nextStartedActivity).use { scenario ->
            var main: MainActivity? = null
            scenario.onActivity { main = it }
            advanceUntil { main!!.supportFragmentManager.findFragmentById(R.id.main_container) is ProfileFragment }
            assertEquals(R.id.bottom_nav_profile, main!!.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
        }

        assertTrue(listener().onNotificationForegroundAction(info, NotificationActionButtonInfo("share", true)))
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)

        assertFalse(listener().onNotificationForegroundAction(info, NotificationActionButtonInfo("other", true)))
    }

    /** A push that the push service delivers: the program's provider posts it with its buttons; its Settings button reaches the listener. */
    @Test
    fun deliveredPushIsPostedWithButtonsThatReachTheListener() {
        takeOff()
        NotificationHelper.syncNotificationEnabledState() // the system's notification switch, as the main screen syncs it
        PushProviderBridge.processPush(null, PushMessage(Bundle().apply {
            putString(PushMessage.EXTRA_ALERT, "Polls close")
            putString(PushMessage.EXTRA_INTERACTIVE_TYPE, "notification_settings_and_share")
        })).executeSync(app)

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Polls close", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("Share", "Settings"), posted.actions.map { it.title.toString() })
        // a tap on Settings starts the push SDK's activity, which hands it to the listener: the main screen on its settings
        posted.actions[1].actionIntent.send()
        Robolectric.buildActivity(NotificationProxyActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertTrue(shadowOf(app).nextStartedActivity.getBooleanExtra("openToSettings", false))
    }

    @Test
    fun marketingPushPostsANotification() {
        val service = Robolectric.setupService(AdobeMessagingService::class.java)

        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("google.message_id", "m1")
            putString("message", "Breaking news")
            putString("adb_deeplink", "cylara://tab/watch")
        }))
        ShadowLooper.idleMainLooper()

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Breaking news", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertEquals("news_notifications", posted.channelId)
        // tapping it opens its deep link in the main screen
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals("cylara://tab/watch", open.dataString)
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(open, 0)!!.activityInfo.name)
    }
}
