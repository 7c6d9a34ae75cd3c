/*
 * Round-trips feeds and news items through the injected model store and the object mapper. Each
 * test parses feeds and entries from JSON, writes them with the store's replace calls, blocks on
 * the first emission and reads the result back. The last test checks only how parsing maps tags
 * and sections onto a news item.
 */
package com.brarelia.newsappcommon

import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.structures.NewsItemResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestNewsApplication::class)
class NBCModelStoreTest {
    private val mapper get() = D.I().objectMapper

    private fun entries(json: String) = mapper.readValue(json, NewsItemResponse::class.java).entries

    @Test
    fun replacedFeedItemsReadBackInOrderAndReplaceTheOldOnes() {
        val store = D.I().nbcModelStore
        val feed = mapper.readValue("""{"id": "top", "type": "Section", "title": "Top"}""", Feed::class.java)
        // Items are stored under a feed, so the feed is written first; blocking on the first
        // emission keeps the steps in order.
        store.replaceFeeds(listOf(feed)).toBlocking().first()
        store.replaceFeedItems(feed, entries("""{"entries": [{"id": "a", "type": "Entry", "title": "A"},
            {"id": "b", "type": "Video", "title": "B"}]}""")).toBlocking().first()

        val stored = store.storiesForSectionid("top").toBlocking().first()
        assertEquals(listOf("A", "B"), stored.map { it.title })
        // The entry's "Video" type string maps to the enum value.
        assertEquals(NewsItem.Type.Video, stored[1].type)

        // Replacing the items with one entry removes A and B, so only C reads back.
        store.replaceFeedItems(feed, entries("""{"entries": [{"id": "c", "type": "Entry", "title": "C"}]}""")).toBlocking().first()
        assertEquals(listOf("C"), store.storiesForSectionid("top").toBlocking().first().map { it.title })
        assertEquals("C", store.newsItemById("c").toBlocking().first()?.title)
    }

    @Test
    fun positionInFirstFeedContainingIsTakenInTheFoundFeed() {
        val store = D.I().nbcModelStore
        val feed = mapper.readValue("""{"id": "positions", "type": "Section", "title": "Positions"}""", Feed::class.java)
        store.replaceFeeds(listOf(feed)).toBlocking().first()
        store.replaceFeedItems(feed, entries("""{"entries": [{"id": "p1", "type": "Entry", "title": "P1"},
            {"id": "p2", "type": "Entry", "title": "P2"}]}""")).toBlocking().first()

        val position = store.getPositionInFirstFeedContaining("p2").toBlocking().first()
        assertEquals("positions", position.feedId)
        // Positions are zero-based: p2 is the second entry.
        assertEquals(1, position.position)
    }

    @Test
    fun externalTagBecomesLinkOutUnlessExcluded() {
        val entry = entries("""{"entries": [{"id": "x", "type": "Entry", "section": "World",
            "tags": [{"id": "External", "label": "https://other.example/story"}]}]}""").single()
        assertEquals("https://other.example/story", entry.linkOut)
        assertEquals("World", entry.sectionLabel)

        // Without that tag, linkOut stays null.
        val plain = entries("""{"entries": [{"id": "y", "type": "Entry", "section": "World"}]}""").single()
        assertNull(plain.linkOut)
    }
}
