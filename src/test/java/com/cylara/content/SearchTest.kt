/*
 * Opens the discover tab with an empty discover page, taps its search button and drives the search
 * screen's text field with the IME search action. Served files answer the query budget page by
 * page with a total of three. The two results of the first page therefore leave the load-more
 * button shown, and the one result of the second page hides it. A blank query and a query with no
 * served file must both end with the no-results error line.
 */
package com.cylara.content

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.SearchTextFragment
import com.cylara.media.MediaTestData
import com.cylara.media.openTab
import com.cylara.fragments.DiscoverFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Text search: the discover tab's search bar opens the search screen; a query lists the
 * content API's results page by page ("load more" while the total is not reached); a blank query
 * or a failed search shows the error line.
 */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Builds one story item as JSON, using the id both as the item id and in its URL; the headline
     * is inserted unescaped, so it must not contain quotes.
     */
    private fun story(id: String, headline: String) =
        """{"type":"story","id":"$id","headline":"$headline","url":"http://localhost:18080/news/$id"}"""

    /**
     * Keys hold the query and the page number in the form the search requests use.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(
        MediaTestData(
            files = mapOf(
                "api/curation/mobile/news/discover/index.json" to """{"data":[]}""",
                "api/searchtext@q=budget&page=1" to
                    """{"items":[${story("s1", "Budget vote set for Friday")},${story("s2", "What the budget means for schools")}],"pagination":{"totalItems":3}}""",
                "api/searchtext@q=budget&page=2" to """{"items":[${story("s3", "Budget talks stall again")}],"pagination":{"totalItems":3}}"""
            ),
            flags = mapOf("shorts-tab" to false)
        )
    ).around(deviceReady()).around(rule)

    /**
     * Looks in the View tree only, not in Compose semantics.
     */
    private fun shows(text: String) = findText(rule.activity.window.decorView, text) != null

    /**
     * Waits for the search button to be shown before clicking it, then for the search fragment in
     * the main container, which it returns.
     */
    private fun openSearch(): SearchTextFragment {
        openTab<DiscoverFragment>(rule, R.id.bottom_nav_discover)
        rule.waitUntil(10_000) { rule.activity.findViewById<View>(R.id.search_button)?.isShown == true }
        rule.runOnUiThread { rule.activity.findViewById<View>(R.id.search_button).performClick() }
        rule.waitUntil(10_000) { rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) is SearchTextFragment }
        return rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) as SearchTextFragment
    }

    /**
     * Sets the text and fires the search editor action on the UI thread, as the keyboard's search
     * key would.
     */
    private fun search(fragment: SearchTextFragment, text: String) = rule.runOnUiThread {
        fragment.requireView().findViewById<EditText>(R.id.search_view).apply { setText(text) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun searchListsResultsPageByPage() {
        val fragment = openSearch()
        // The query has spaces around it while the served keys use q=budget, so the request must
        // carry the trimmed query.
        search(fragment, " budget ")
        rule.waitUntil(10_000) { shows("Budget vote set for Friday") && shows("What the budget means for schools") }
        val loadMore = fragment.requireView().findViewById<View>(R.id.load_more_button)
        // Two of the three results are shown, so load more must appear; once page two brings the
        // count to three it must hide.
        rule.waitUntil(5_000) { loadMore.isShown }
        rule.runOnUiThread { loadMore.performClick() }
        rule.waitUntil(10_000) { shows("Budget talks stall again") }
        rule.waitUntil(5_000) { !loadMore.isShown }
    }

    @Test
    fun blankOrFailedSearchShowsTheErrorLine() {
        val fragment = openSearch()
        val error = rule.activity.getString(R.string.search_no_results_error)
        // Three spaces alone must produce the error line.
        search(fragment, "   ")
        rule.waitUntil(5_000) { shows(error) }
        // No file is served for this query, so the search fails; the wait also needs the progress
        // spinner hidden so that the list is checked after loading ends.
        search(fragment, "nothing-served")
        rule.waitUntil(10_000) { shows(error) && !fragment.requireView().findViewById<View>(R.id.loading_progress).isShown }
        // The adapter must report no items; a missing adapter gives null and fails this check too.
        assertEquals(0, fragment.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerview).adapter?.itemCount)
    }
}
