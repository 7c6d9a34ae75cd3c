/*
 * Builds notifications from push extras with NBCNotificationProvider in the library's two steps:
 * arguments from a PushMessage, then the notification itself. The tests check the fallback title
 * when a push has none, that a pushed title is used, and that the news_notifications channel is
 * both set on the notification and registered with the system.
 */
package com.cylara.utils

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.urbanairship.push.PushMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the program's Application is not in the build yet
class NBCNotificationProviderTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val provider = NBCNotificationProvider()

    /**
     * Wraps the bundle in a PushMessage and runs both provider steps in order, returning the built
     * Notification.
     */
    private fun notify(extras: Bundle): Notification {
        val arguments = provider.onCreateNotificationArguments(context, PushMessage(extras))
        return provider.onCreateNotification(context, arguments).notification
    }

    @Test
    fun pushWithoutTitleShowsAppNameAndAlertOnNewsChannel() {
        val notification = notify(Bundle().apply { putString(PushMessage.EXTRA_ALERT, "Polls close at 8") })

        // With no title extra, the title falls back to "News" and the alert text becomes the body.
        assertEquals("News", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Polls close at 8", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("news_notifications", notification.channelId)
        val manager = context.getSystemService(NotificationManager::class.java)
        // The channel must also exist in NotificationManager, not only be named on the
        // notification.
        assertNotNull(manager.getNotificationChannel("news_notifications"))
    }

    @Test
    fun pushTitleWins() {
        val notification = notify(Bundle().apply {
            putString(PushMessage.EXTRA_TITLE, "Breaking")
            putString(PushMessage.EXTRA_ALERT, "Storm warning")
        })

        // When the push carries a title, it replaces the fallback.
        assertEquals("Breaking", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }
}
