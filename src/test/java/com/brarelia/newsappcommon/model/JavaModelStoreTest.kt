/*
 * Serves a top index with two sections, cover and world, plus a feed for each. It then runs the
 * feed service once through JavaModelFeeds.load and reads the results back through new Model
 * instances and DatabaseReader. The first test checks the story and video types, the video's
 * source and caption addresses, that the world feed is not stored after a background load, and
 * that a saved favourite reaches the database. The second test checks the title search with a
 * query that mixes a word and a phrase.
 */
package com.brarelia.newsappcommon.model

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
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The oldest generation's data: the feed loader service fills the Java model's database, the model reads it back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JavaModelTestApp::class)
class JavaModelStoreTest {
    /**
     * Built in start, which resets the Java model's static state and starts the server; stop
     * closes that server.
     */
    private lateinit var feeds: JavaModelFeeds
    private val site = "https://newsapp.example/news"

    @Before
    fun start() {
        feeds = JavaModelFeeds()
        // Both sections are listed, though only the cover feed is expected to be stored.
        feeds.serve(GlobalVals.URL_FEED_TOP_INDEX, """{"entries": [{"id": "cover", "type": "Section", "title": "Top Stories", "priority": "1"},
            {"id": "world", "type": "Section", "title": "World", "priority": "2"}]}""")
        feeds.serve(ModelLoader.constructSectionFeedUrl("cover"), """{"id": "cover", "updated": "2024-05-01T10:00:00Z", "entries": [
            {"id": "$site/s1", "type": "Entry", "title": "Storm moves up the coast", "content": "<p>Rain by noon.</p>"},
            {"id": "$site/v1", "type": "Video", "title": "Evening report", "contentSrc": "http://localhost/video/v1.mp4",
             "captions": {"srt": "http://localhost/video/v1.srt"}}]}""")
        feeds.serve(ModelLoader.constructSectionFeedUrl("world"), """{"id": "world", "updated": "2024-05-01T10:00:00Z", "entries": [
            {"id": "$site/w1", "type": "Entry", "title": "Summit ends"}]}""")
    }

    @After
    fun stop() = feeds.server.close()

    @Test
    fun feedsServiceStoresTheCoverFeedForTheModel() {
        // load returns only once the service has stopped itself, or fails after 20 s.
        feeds.load()

        val model = Model()
        val cover = model.getNewsItemSwatchesByCollectionCached(DataHelpers.toNewsItemId("cover"))
        assertEquals(listOf("Storm moves up the coast", "Evening report"), cover.map { it.title })
        // The item typed Entry in the feed comes back as a StoryNewsItem.
        assertTrue(model.getNewsItemCached(cover[0].id) is StoryNewsItem)
        // single() fails unless exactly one video is stored, matching the feed's one Video entry.
        val video = model.getVideos(10).single()
        assertEquals("http://localhost/video/v1.mp4", video.contentSource.toString())
        // The srt address is taken from the entry's captions object.
        assertEquals("http://localhost/video/v1.srt", video.captionFileUrl)
        // with no screen open the loader runs as a background refresh: only the cover feed is fetched
        assertTrue(model.getNewsItemSwatchesByCollectionCached(DataHelpers.toNewsItemId("world")).isNullOrEmpty())

        model.favourites.addFavorite(video.id)
        // save writes the favourites out, and DatabaseReader then reads them from the database
        // rather than from the Model.
        model.favourites.save()
        assertEquals(listOf(video.id), DatabaseReader().allFavorites.map { it.id })
    }

    @Test
    fun titleSearchMatchesAPlainWordBesideAQuotedPhrase() {
        feeds.load()

        // The query joins the plain word coast with the quoted phrase "Storm moves", and only the
        // story's title holds both.
        val found = Model().getSwatchesWithTitleSubstring("coast \"Storm moves\"")
        assertEquals(listOf("Storm moves up the coast"), found.map { it.title })
    }
}
