package com.brarelia.newsappcommon.model

import android.os.Looper
import com.brarelia.newsappcommon.application.ApplicationStartupTasks
import com.brarelia.newsappcommon.application.NBCApplication
import com.brarelia.newsappcommon.model.data.DataHelpers
import com.brarelia.newsappcommon.model.data.StoryNewsItem
import com.brarelia.newsappcommon.model.data.VideoNewsItem
import com.brarelia.newsappcommon.sql.DatabaseReader
import com.brarelia.newsappcommon.utils.GlobalVals
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.time.Duration

/** The oldest generation's data: the feed loader service fills the Java model's database, the model reads it back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JavaModelTestApp::class)
class JavaModelStoreTest {
    private lateinit var server: StandInServer
    private lateinit var folder: File
    private val site = "https://newsapp.example/news"

    @Before
    fun start() {
        freshJavaModel()
        folder = Files.createTempDirectory("javamodel").toFile()
        server = StandInServer(folder, 0)
        JavaModelTestApp.feedsHost = "http://localhost:${server.port}"
        // the oldest splash screen's start-up: it sets the feed list and section feed addresses
        ApplicationStartupTasks(NBCApplication.getInstance(), NBCApplication.getInstance().appVals).run()
        serve(GlobalVals.URL_FEED_TOP_INDEX, """{"entries": [{"id": "cover", "type": "Section", "title": "Top Stories", "priority": "1"},
            {"id": "world", "type": "Section", "title": "World", "priority": "2"}]}""")
        serve(ModelLoader.constructSectionFeedUrl("cover"), """{"id": "cover", "updated": "2024-05-01T10:00:00Z", "entries": [
            {"id": "$site/s1", "type": "Entry", "title": "Storm moves up the coast", "content": "<p>Rain by noon.</p>"},
            {"id": "$site/v1", "type": "Video", "title": "Evening report", "contentSrc": "http://localhost/video/v1.mp4",
             "captions": {"srt": "http://localhost/video/v1.srt"}}]}""")
        serve(ModelLoader.constructSectionFeedUrl("world"), """{"id": "world", "updated": "2024-05-01T10:00:00Z", "entries": [
            {"id": "$site/w1", "type": "Entry", "title": "Summit ends"}]}""")
    }

    @After
    fun stop() = server.close()

    private fun serve(url: String, json: String) = File(folder, URI(url).path).run { parentFile.mkdirs(); writeText(json) }

    @Test
    fun feedsServiceStoresTheCoverFeedForTheModel() {
        val service = Robolectric.buildService(FeedsService::class.java).create().startCommand(0, 1).get()
        val end = System.currentTimeMillis() + 20000
        while (!shadowOf(service).isStoppedBySelf) {
            check(System.currentTimeMillis() < end) { "feed load did not finish" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }

        val model = Model()
        val cover = model.getNewsItemSwatchesByCollectionCached(DataHelpers.toNewsItemId("cover"))
        assertEquals(listOf("Storm moves up the coast", "Evening report"), cover.map { it.title })
        assertTrue(model.getNewsItemCached(cover[0].id) is StoryNewsItem)
        val video = model.getVideos(10).single()
        assertEquals("http://localhost/video/v1.mp4", video.contentSource.toString())
        assertEquals("http://localhost/video/v1.srt", video.captionFileUrl)
        // with no screen open the loader runs as a background refresh: only the cover feed is fetched
        assertTrue(model.getNewsItemSwatchesByCollectionCached(DataHelpers.toNewsItemId("world")).isNullOrEmpty())

        model.favourites.addFavorite(video.id)
        model.favourites.save()
        assertEquals(listOf(video.id), DatabaseReader().allFavorites.map { it.id })
    }
}
