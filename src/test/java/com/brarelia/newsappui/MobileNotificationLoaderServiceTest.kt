/*
 * Checks that MobileNotificationLoaderService stops itself both when the pushed url names a story
 * already in the store and when the intent has no url. The store is filled before the service
 * starts by blocking on the replaceFeeds and replaceFeedItems observables.
 */
package com.brarelia.newsappui

import android.content.Intent
import com.brarelia.newsappcommon.TestNewsApplication
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.structures.NewsItemResponse
import com.brarelia.newsappui.receivers.MobileNotificationLoaderService
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestNewsApplication::class)
class MobileNotificationLoaderServiceTest {
    @Test
    fun pushedStoryAlreadyStoredIsLoadedAndTheServiceStops() {
        val store = D.I().nbcModelStore
        val mapper = D.I().objectMapper
        val feed = mapper.readValue("""{"id": "top", "type": "Section", "title": "Top"}""", Feed::class.java)
        // toBlocking().first() waits for the write, so the feed exists before its items are
        // stored.
        store.replaceFeeds(listOf(feed)).toBlocking().first()
        store.replaceFeedItems(feed, mapper.readValue("""{"entries": [{"id": "story-1", "type": "Entry", "title": "Pushed"}]}""",
            NewsItemResponse::class.java).entries).toBlocking().first()

        // The url extra is the stored entry's id, story-1.
        val push = Intent().putExtra("url", "story-1")
        val service = Robolectric.buildService(MobileNotificationLoaderService::class.java, push).create().startCommand(0, 1).get()
        // Up to 40 rounds of 50 ms sleep and a main looper idle, since the load finishes off the
        // start call.
        for (i in 0 until 40) { if (shadowOf(service).isStoppedBySelf) break; Thread.sleep(50); shadowOf(android.os.Looper.getMainLooper()).idle() }
        assertTrue(shadowOf(service).isStoppedBySelf)

        val empty = Robolectric.buildService(MobileNotificationLoaderService::class.java, Intent()).create().startCommand(0, 1).get()
        // Checked at once: with no url the service stops during startCommand.
        assertTrue(shadowOf(empty).isStoppedBySelf)
    }
}
