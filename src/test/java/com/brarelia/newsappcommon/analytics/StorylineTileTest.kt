/*
 * Inflates the storyline_tile layout, lets StorylineTileHelper bind it, and checks the texts, the
 * visibility and where taps go. cellBoundTo binds the same cell once for each given storyline, the
 * way a recycling list would. A click handler records each tap in taps as "story <title>" or
 * "storyline <title>". The first test binds one storyline with two stories. The second rebinds a
 * cell from a storyline with a story to one with none and expects the full-coverage button to stop
 * sending taps.
 */
package com.brarelia.newsappcommon.analytics

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.brarelia.newsappcommon.model.data.NewsItem
import com.brarelia.newsappcommon.model.data.NewsItemSwatch
import com.brarelia.newsappcommon.model.data.Storyline
import com.google.gson.JsonParser
import com.renravel.msnbc.R
import com.renravel.msnbc.views.helpers.StorylineTileHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.OldPhoneProgramApplication
import java.util.Locale

/** The in-depth tab's storyline cell: upper-cased title, one row per story (up to three), taps to the handler. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OldPhoneProgramApplication::class)
class StorylineTileTest {
    /**
     * Builds a swatch from a feed-style JSON object wrapped in a NewsItem.
     */
    private fun swatch(json: String) = NewsItemSwatch(NewsItem(JsonParser.parseString(json).asJsonObject))

    /** What the cell's taps opened, in order. */
    private val taps = mutableListOf<String>()

    /** A storyline cell bound to each of [storylines] in turn, as a list reuses it; its taps go to [taps]. */
    private fun cellBoundTo(vararg storylines: Storyline): View {
        // A fresh activity on each call supplies the context and resources for inflating and
        // binding.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val handler = object : StorylineTileHelper.StorylineClickHandler {
            override fun storylineClicked(s: Storyline) { taps += "storyline " + s.title }
            override fun storyClicked(s: Storyline, story: NewsItemSwatch) { taps += "story " + story.title }
        }
        // The title is expected upper-cased under this locale, so "The storm" shows as "THE
        // STORM".
        val helper = StorylineTileHelper(Locale.US, com.brarelia.newsappcommon.views.ImageViewThumbnailFactory(), activity.resources)
        val cell = LayoutInflater.from(activity).inflate(R.layout.storyline_tile, FrameLayout(activity), false)
        // populateViewHolder runs once, as for a newly made list cell, and every later bind reuses
        // the same cell.
        helper.populateViewHolder(cell)
        // Each bind overwrites the previous one on the same cell, so only the last storyline
        // should show and receive taps.
        storylines.forEach { helper.initializeViewFromStoryline(cell, it, handler) }
        return cell
    }

    @Test
    fun cellShowsTheStorylineAndItsStoriesAndPassesTaps() {
        val storyline = Storyline()
        storyline.title = "The storm"
        val first = swatch("""{"id": "https://newsapp.example/news/t1", "type": "Entry", "title": "Rivers crest downstream"}""")
        // The story is added at 0 and the video at 1, which makes them rows 1 and 2 of the cell.
        storyline.addSwatch(first, 0)
        storyline.addSwatch(swatch("""{"id": "https://newsapp.example/news/v1", "type": "Video", "title": "Evening report"}"""), 1)
        val cell = cellBoundTo(storyline)

        assertEquals("THE STORM", cell.findViewById<TextView>(R.id.gridItemTitle).text.toString())
        assertEquals("Rivers crest downstream", cell.findViewById<TextView>(R.id.storylineHeadlineText1).text.toString())
        // Row 2 holds the video, so its media indicator is shown.
        assertEquals(View.VISIBLE, cell.findViewById<View>(R.id.storylineHeadlineMediaIndicator2).visibility)
        // There are only two stories, so the third row is hidden.
        assertEquals(View.GONE, cell.findViewById<View>(R.id.storylineHeadlineLayout3).visibility)
        cell.findViewById<View>(R.id.storylineHeadlineLayout1).performClick()
        cell.findViewById<View>(R.id.storylineFullCoverageButton).performClick()
        // Taps are recorded in click order: row 1 reports its story, and the full-coverage button
        // reports the storyline.
        assertEquals(listOf("story Rivers crest downstream", "storyline The storm"), taps)
    }

    @Test
    fun aCellReboundToAStorylineWithNoStoriesNoLongerOpensTheOldOne() {
        val storm = Storyline()
        storm.title = "The storm"
        storm.addSwatch(swatch("""{"id": "https://newsapp.example/news/t1", "type": "Entry", "title": "Rivers crest downstream"}"""), 0)
        val vote = Storyline()
        vote.title = "The vote"
        val cell = cellBoundTo(storm, vote)

        // The title follows the last binding.
        assertEquals("THE VOTE", cell.findViewById<TextView>(R.id.gridItemTitle).text.toString())
        cell.findViewById<View>(R.id.storylineFullCoverageButton).performClick()
        // The empty list shows that no tap reaches the handler, neither for the old "The storm"
        // nor for the new, storyless storyline.
        assertEquals(listOf<String>(), taps)
    }
}
