/*
 * Tests the newer NBCSearchView, built straight from an Activity over stories held in the model
 * store. searchViewOverStoredStories stores one feed with two stories, attaches a listener that
 * records each query it is told, and wires the touches. Typing searches only after a pause, while
 * Enter searches at once, and the second test checks that the pending pause then does not search a
 * second time.
 */
package com.brarelia.newsappui

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.brarelia.newsappcommon.TestNewsApplication
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.listeners.NBCSearchListener
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.structures.NewsItemResponse
import com.brarelia.newsappui.views.NBCSearchView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = TestNewsApplication::class)
class NBCSearchViewTest {
    /**
     * A getter, so each use fetches the store again.
     */
    private val store get() = D.I().nbcModelStore
    private val queries = mutableListOf<String>()

    /** A search view over a stored feed of two stories; each search it runs is told to the listener, which keeps its query in [queries]. */
    private fun searchViewOverStoredStories(): NBCSearchView {
        val mapper = D.I().objectMapper
        val feed = mapper.readValue("""{"id": "top", "type": "Section", "title": "Top"}""", Feed::class.java)
        store.replaceFeeds(listOf(feed)).toBlocking().first()
        store.replaceFeedItems(feed, mapper.readValue("""{"entries": [{"id": "a", "type": "Entry", "title": "Storm hits coast"},
            {"id": "b", "type": "Entry", "title": "Election day"}]}""", NewsItemResponse::class.java).entries).toBlocking().first()

        val view = NBCSearchView(Robolectric.buildActivity(Activity::class.java).setup().get())
        view.setSearchListener(object : NBCSearchListener {
            override fun onSearchBoxShown() {}
            override fun onSearchBoxHidden() {}
            // Each search the view reports adds its argument; the assertions expect that to be the
            // typed query.
            override fun onSearchResultsLoaded(jsonResults: String) { queries += jsonResults }
        })
        view.setupTouches()
        return view
    }

    @Test
    fun typingSearchesStoredTitlesAfterThePauseAndCachesTheHits() {
        val view = searchViewOverStoredStories()
        val cancel = view.findViewById<View>(R.id.search_cancel_button)
        // The cancel button is hidden while the field is empty.
        assertEquals(View.GONE, cancel.visibility)

        view.findViewById<EditText>(R.id.search_field).setText("storm")
        // It shows as soon as there is text, before any search has run.
        assertEquals(View.VISIBLE, cancel.visibility)
        // 900 ms of looper time lets the typing pause run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        // The search itself runs in the background, so this polls up to 50 times 50 ms for the
        // listener.
        for (i in 0 until 50) { if (queries.isNotEmpty()) break; Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }

        assertEquals(listOf("storm"), queries)
        // Only one of the two stored titles holds storm.
        assertEquals(listOf("Storm hits coast"), store.cachedSearchResults.map { it.title })

        cancel.performClick()
        // Cancel empties the field, which hides the button again.
        assertEquals(View.GONE, cancel.visibility)
    }

    @Test
    fun enterBeforeThePauseSearchesOnce() {
        val field = searchViewOverStoredStories().findViewById<EditText>(R.id.search_field)
        field.setText("storm")
        // Enter searches without waiting for the pause.
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        for (i in 0 until 50) { if (queries.isNotEmpty()) break; Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        // The pause runs out and the looper is idled further, so a delayed search from the typing
        // would have time to land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        for (i in 0 until 20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }

        assertEquals(listOf("storm"), queries)
    }
}
