/*
 * Puts a JaggedCoverAdapter over three stories, two row layouts and the argument 2 into a
 * ListView, then reads the visible, non-empty texts of each list row. The tall w360dp-h1600dp
 * screen lets every row be laid out at once, so childCount counts all rows. Three stories make two
 * rows: two tiles in the first and one in the second.
 */
package com.brarelia.newsappcommon.covers

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.brarelia.newsappcommon.adapters.JaggedCoverAdapter
import com.brarelia.newsappcommon.model.data.NewsItemSwatch
import com.brarelia.newsappcommon.model.data.NewsItemType
import com.brarelia.newsappcommon.utils.CoverTileViewFactory
import com.brarelia.newsappcommon.views.ImageViewThumbnailFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.OldPhoneProgramApplication
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The phone cover: stories laid out two to a row in the cover's row layouts, each tile showing its story. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OldPhoneProgramApplication::class, qualifiers = "w360dp-h1600dp")
class PhoneCoverRowsTest {
    @After
    fun lax() = android.os.StrictMode.setVmPolicy(android.os.StrictMode.VmPolicy.LAX)

    /**
     * Collects the non-empty texts of visible views, depth first in child order; a hidden view is
     * skipped together with everything below it.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun storiesFillTheRowsTwoByTwo() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // NewsItemSwatch(null) has no backing item, so id, title and type are set directly, giving
        // ids 1, 2 and 3.
        val stories = listOf("Storm moves up the coast", "Council votes on new park", "Harbor lights").mapIndexed { i, t ->
            NewsItemSwatch(null).apply { id = i + 1; title = t; type = NewsItemType.entry }
        }
        val rows = intArrayOf(com.renravel.msnbc.R.layout.cover_row_2_alternative, com.renravel.msnbc.R.layout.cover_row_1_alternative)
        val list = ListView(activity)
        list.adapter = JaggedCoverAdapter(activity, rows, null, 2, ImageViewThumbnailFactory(), CoverTileViewFactory(),
            CopyOnWriteArrayList(stories))
        activity.setContentView(list)
        // Runs pending main-looper work, including layout, so that the ListView has created its
        // children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val titles = stories.map { it.title }
        assertEquals(2, list.childCount)
        // Filtering by the known titles drops any other text a tile shows while keeping the tile
        // order.
        assertEquals(listOf("Storm moves up the coast", "Council votes on new park"), texts(list.getChildAt(0)).filter { it in titles })
        assertEquals(listOf("Harbor lights"), texts(list.getChildAt(1)).filter { it in titles })
    }
}
