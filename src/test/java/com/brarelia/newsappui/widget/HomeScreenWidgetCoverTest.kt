package com.brarelia.newsappui.widget

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.structures.NewsItemResponse
import com.brarelia.newsappui.R
import com.renravel.msnbc.application.NewsApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer
import java.nio.file.Files
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = NewsApplication::class)
class HomeScreenWidgetCoverTest {
    @Test
    fun listsTheCoverStoriesWithoutPromosAndATapOpensTheStory() {
        val app = RuntimeEnvironment.getApplication()
        val store = D.I().nbcModelStore
        val mapper = D.I().objectMapper
        val cover = mapper.readValue("""{"id": "cover", "type": "Section", "title": "Top"}""", Feed::class.java)
        store.replaceFeeds(listOf(cover)).toBlocking().first()
        // Three entries go in; the promo is expected to be dropped and the video kept, for a count
        // of 2.
        store.replaceFeedItems(cover, mapper.readValue("""{"entries": [{"id": "s1", "type": "Entry", "title": "First story"},
            {"id": "p1", "type": "Promo", "title": "A promo"}, {"id": "v1", "type": "Video", "title": "A video"}]}""",
            NewsItemResponse::class.java).entries).toBlocking().first()

        val service = Robolectric.buildService(HomeScreenWidgetService::class.java).create().get()
        val factory = service.onGetViewFactory(Intent())
        // Loading runs on its own thread while this thread keeps running main-looper tasks, so
        // work the load hands to the main thread can finish; join(20) bounds each wait.
        val loading = thread { factory.onDataSetChanged() }
        while (loading.isAlive) { shadowOf(Looper.getMainLooper()).idle(); loading.join(20) }
        assertEquals(2, factory.count)

        // RemoteViews are applied into a real parent to get views whose fields can be read.
        val first = factory.getViewAt(0).apply(app, FrameLayout(app))
        assertEquals("First story", first.findViewById<TextView>(R.id.titleBig).text.toString())
        val video = factory.getViewAt(1).apply(app, FrameLayout(app))
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.gridItemTypeIcon).visibility)

        // The broadcast carries the story id under "id"; the receiver turns it into the
        // ".oldphone.MAIN" activity with the same id.
        HomeScreenWidgetCover().onReceive(app, Intent("com.renravel.msnbc.MAIN_ACTIVITY_ACTION").putExtra("id", "s1"))
        val open = shadowOf(app).nextStartedActivity
        assertEquals(app.packageName + ".oldphone.MAIN", open.action)
        assertEquals("s1", open.getStringExtra("id"))
    }

    @Test
    fun aStorysPictureIsAskedForAtItsOwnMixedCasePath() {
        // An empty temporary directory is served on port 0, and the port actually bound is read
        // back to build the picture url.
        StandInServer(Files.createTempDirectory("widget").toFile(), 0).use { server ->
            val mapper = D.I().objectMapper
            val cover = mapper.readValue("""{"id": "cover", "type": "Section", "title": "Top"}""", Feed::class.java)
            D.I().nbcModelStore.replaceFeeds(listOf(cover)).toBlocking().first()
            D.I().nbcModelStore.replaceFeedItems(cover, mapper.readValue("""{"entries": [{"id": "s1", "type": "Entry", "title": "First story",
                "mainArt": {"id": "a1", "type": "Image", "url": "http://localhost:${server.port}/i/Harbour/Pier.JPG"}}]}""",
                NewsItemResponse::class.java).entries).toBlocking().first()
            val factory = Robolectric.buildService(HomeScreenWidgetService::class.java).create().get().onGetViewFactory(Intent())
            // getViewAt(0) also runs on the loading thread, and the assertion below expects the
            // picture request to have been made by the time both calls return.
            val loading = thread { factory.onDataSetChanged(); factory.getViewAt(0) }
            while (loading.isAlive) { shadowOf(Looper.getMainLooper()).idle(); loading.join(20) }
            // Every request must keep the mixed-case "Harbour/Pier" and ".JPG", with the "/i/"
            // segment seen as "/j/"; what lies between "Pier." and ".JPG" is not checked.
            assertTrue(server.requests.isNotEmpty() && server.requests.all { it.startsWith("GET /j/Harbour/Pier.") && it.endsWith(".JPG") })
        }
    }
}
