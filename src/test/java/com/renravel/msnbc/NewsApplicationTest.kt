/*
 * Starts NewsApplication under Robolectric and checks its startup wiring: that the three D.I()
 * lookups return the application's appModule, that UAirship has taken off, how the notification
 * factory assigns ids to pushes and filters them, and which action and extra the main-activity
 * intent carries.
 */
package com.renravel.msnbc

import android.os.Bundle
import com.brarelia.newsappui.application.NBCNotificationFactory
import com.brarelia.newsappui.utils.ActivityStarter
import com.renravel.msnbc.application.NewsApplication
import com.renravel.msnbc.injection.D
import com.urbanairship.UAirship
import com.urbanairship.push.PushMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = NewsApplication::class)
class NewsApplicationTest {
    /**
     * Builds a PushMessage whose Bundle holds only the given key.
     */
    private fun push(key: String, value: String) = PushMessage(Bundle().apply { putString(key, value) })

    @Test
    fun startRegistersTheModulesTakesOffPushAndHandsDeepLinksOnByAction() {
        val app = RuntimeEnvironment.getApplication() as NewsApplication
        assertSame(app.appModule, D.I())
        assertSame(D.I(), com.brarelia.newsappui.injection.D.I())
        assertSame(D.I(), com.brarelia.newsappcommon.injection.D.I())
        assertTrue(UAirship.isFlying())

        val factory = D.I().notificationFactory as NBCNotificationFactory
        val story = "https://news.example/news/story-42"
        // one story keeps one notification id; a feed-refresh push shows nothing
        assertEquals(factory.getNextId(push("url", story)), factory.getNextId(push("url", story)))
        // A push that carries only refreshFeedId gets id 0, and createNotification returns null
        // for it.
        assertEquals(0, factory.getNextId(push("refreshFeedId", "top")))
        assertNull(factory.createNotification(push("refreshFeedId", "top"), 0))

        val main = ActivityStarter.getMainActivityIntent(app, Bundle().apply { putString("id", story) })
        // The action is the package name plus .oldphone.MAIN, and the story URL passes through
        // unchanged as the id extra.
        assertEquals(app.packageName + ".oldphone.MAIN", main.action)
        assertEquals(story, main.getStringExtra("id"))
    }
}
