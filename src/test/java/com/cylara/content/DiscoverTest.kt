/*
 * Drives MainActivity's discover tab against served discover and politics pages, with the shorts
 * tab off. One test taps the parent of a card's text and waits for the politics front's story.
 * Another checks that Glide has a loader for ImageDataModel and that the card's image view ends up
 * showing the served picture. A third checks the sized image address. A second class serves an
 * empty discover page and checks that the refresh spinner stops.
 */
package com.cylara.content

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.bumptech.glide.Glide
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.DiscoverFragment
import com.cylara.fragments.FrontFragment
import com.cylara.image.ImageDataModel
import com.cylara.image.NBCImageView
import com.cylara.media.MediaTestData
import com.cylara.media.openTab
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Discover tab: the discover tab shows the discover page's cards; a card opens the front
 * of its section; a card shows its picture (the image views' loader, from the program's Glide
 * module). (The popup: CoverAndLinksTest.)
 */
@RunWith(RobolectricTestRunner::class)
class DiscoverTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The card's tease is the picture the image test waits for. Its id, news/politics, matches the
     * front served below.
     */
    private val discoverPage = """{"data":[{"type":"discover","id":"news/politics","header":"Politics","tease":"http://localhost:18080/img/cover.png",
        "items":[{"type":"story","id":"p1","headline":"Senate passes the budget","url":"http://localhost:18080/news/p1"}]}]}"""
    private val politicsFront = """{"data":[{"type":"section","id":"news/politics","header":"Politics",
        "items":[{"type":"story","id":"p2","headline":"Governors meet in the capital","url":"http://localhost:18080/news/p2"}]}]}"""

    @get:Rule val chain: RuleChain = RuleChain.outerRule(
        MediaTestData(
            files = mapOf(
                "api/curation/mobile/news/discover/index.json" to discoverPage,
                "api/news/politics/index.json" to politicsFront
            ),
            flags = mapOf("shorts-tab" to false)
        )
    ).around(deviceReady()).around(rule)

    @Test
    fun discoverTabShowsCardsAndACardOpensItsFront() {
        openTab<DiscoverFragment>(rule, R.id.bottom_nav_discover)
        rule.waitUntil(10_000) { findText(rule.activity.window.decorView, "Politics") != null }
        // The click goes to the text's parent view on the UI thread, since that parent is what the
        // card responds to.
        rule.runOnUiThread { (findText(rule.activity.window.decorView, "Politics")!!.parent as View).performClick() }
        rule.waitUntil(10_000) { rule.activity.supportFragmentManager.fragments.any { it is FrontFragment } }
        rule.waitUntil(10_000) {
            rule.onAllNodesWithText("Governors meet in the capital", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun discoverCardShowsItsPicture() {
        openTab<DiscoverFragment>(rule, R.id.bottom_nav_discover)
        Glide.get(rule.activity).registry.getModelLoaders(ImageDataModel("http://localhost:18080/img/cover.png")) // throws if none
        rule.waitUntil(10_000) {
            // The lookup is nullable because the card may not exist yet while the wait polls. The
            // drawable must be a BitmapDrawable before its first pixel is read.
            val card = rule.activity.findViewById<NBCImageView?>(R.id.itemview_icon)
            (card?.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0) == Color.rgb(110, 70, 160) // img/cover.png
        }
    }

    @Test
    fun aCardPicturesSizedAddressKeepsTheCaseOfItsPath() {
        // The /i/ path segment becomes /j/, and the size fields go in before the extension. The
        // mixed-case path and the upper-case extension are kept.
        assertEquals("http://localhost:18080/j/Img/Cover.10;10;7;70;5.PNG", ImageDataModel("http://localhost:18080/i/Img/Cover.PNG").buildUrl(10, 10))
    }
}

/** Discover tab whose page holds no cards: the pull-to-refresh spinner stops once the page is in. */
@RunWith(RobolectricTestRunner::class)
class DiscoverWithoutCardsTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The page is an empty object with no data field, so it yields no cards.
     */
    private val data = MediaTestData(files = mapOf("api/curation/mobile/news/discover/index.json" to "{}"), flags = mapOf("shorts-tab" to false))

    @get:Rule val chain: RuleChain = RuleChain.outerRule(data).around(deviceReady()).around(rule)

    @Test
    fun theSpinnerStopsWhenThePageHasNoCards() {
        openTab<DiscoverFragment>(rule, R.id.bottom_nav_discover)
        val discover = rule.activity.supportFragmentManager.fragments.first { it is DiscoverFragment } as DiscoverFragment
        // Waiting for the discover request first keeps the spinner check from passing before the
        // load has begun.
        rule.waitUntil(10_000) { data.requests.any { "news/discover" in it } }
        // Idles the main looper inside each poll so callbacks posted by the load can run.
        // refresher is nullable, and null fails the check.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); discover.refresher?.isRefreshing == false }
    }
}
