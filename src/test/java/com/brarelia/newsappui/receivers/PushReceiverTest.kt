/*
 * Drives PushReceiver under Robolectric through three paths. A push with a "url" extra starts
 * MobileNotificationLoaderService carrying that url. A push with "refreshFeedId" starts
 * NewsFeedsService with the id as the top-priority section. Opening a notification starts the
 * ".oldphone.MAIN" activity with the url as "id". Each step pops the next started service or
 * activity from the application's shadow queue, so a step that started more than one would shift
 * what the later steps read.
 */
package com.brarelia.newsappui.receivers

import android.os.Bundle
import com.renravel.msnbc.application.NewsApplication
import com.renravel.msnbc.utils.NewsFeedsService
import com.urbanairship.AirshipReceiver.NotificationInfo
import com.urbanairship.push.PushMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = NewsApplication::class)
class PushReceiverTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each push carries a bundle with just one string extra, so the receiver sees one key at a
     * time.
     */
    private fun push(key: String, value: String) = PushMessage(Bundle().apply { putString(key, value) })

    @Test
    fun storyPushLoadsTheStoryRefreshPushUpdatesItsFeedAndATapOpensTheStory() {
        val story = "https://news.example/news/story-42"
        PushReceiver().onPushReceived(app, push("url", story), true)
        val load = shadowOf(app).nextStartedService
        assertEquals(MobileNotificationLoaderService::class.java.name, load.component!!.className)
        assertEquals(story, load.getStringExtra("url"))

        PushReceiver().onPushReceived(app, push("refreshFeedId", "top"), false)
        val refresh = shadowOf(app).nextStartedService
        assertEquals(NewsFeedsService::class.java.name, refresh.component!!.className)
        assertEquals("top", refresh.getStringExtra("EXTRA_TOP_PRIORITY_SECTION"))

        PushReceiver().onNotificationOpened(app, NotificationInfo(push("url", story), 7))
        val open = shadowOf(app).nextStartedActivity
        assertEquals(app.packageName + ".oldphone.MAIN", open.action)
        assertEquals(story, open.getStringExtra("id"))
    }
}
