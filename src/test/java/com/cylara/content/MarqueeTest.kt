/*
 * Runs the native home against a cover page edited so that the marquee has a second item and a
 * display ad module comes first, with no ads config served. It checks that the marquee's text and
 * close view have a real size, that a touch sent to the centre of the shown item opens its story
 * in the web fragment, and that the close removes the marquee. Both tests wait the same way: for
 * the app config, for the home tab tap, and then for the marquee headline to have a height.
 */
package com.cylara.content

import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.HomeFragment
import com.cylara.fragments.NBCWebFragment
import com.cylara.injection.AppModule
import com.cylara.media.MediaTestData
import com.cylara.media.advanceUntil
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The native home's breaking-news marquee of several items as a finger reaches it: its pager and its
 * close are laid out with a size, and a touch on the shown item opens that item's story. An ad module
 * above it shows no row (there is no ads config here); its close removes the marquee itself.
 */
@RunWith(RobolectricTestRunner::class)
class MarqueeTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Two text edits on the cover from data/main. The first adds a Bridge closed item after the
     * item whose URL ends in /news/storm, and the second makes a display ad the first module of
     * data. Each replaceFirst needs the file's exact spacing; if its text is absent, that edit
     * does nothing.
     */
    private val cover = File("data/main/api/curation/mobile/news/cover/index.json").readText().replaceFirst(
        "/news/storm\" }", "/news/storm\" }, { \"id\": \"m2\", \"headline\": \"Bridge closed\", \"url\": \"http://localhost:18080/news/bridge\" }")
        .replaceFirst("\"data\": [", "\"data\": [ { \"type\": \"displayAd\", \"id\": \"ad-top\" },")

    /**
     * Only the cover is overridden; the web home is switched off so the native feed is shown.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(
        MediaTestData(files = mapOf("api/curation/mobile/news/cover/index.json" to cover), flags = mapOf("enable-home-web-fragment" to false))
    ).around(deviceReady()).around(rule)

    @Test
    fun aTouchOnTheMarqueeItemOpensItsStory() {
        rule.waitUntil(10_000) { AppModule.modelStore.appConfig.apiUrl != null }
        rule.runOnUiThread { rule.activity.findViewById<View>(R.id.bottom_nav_home).performClick() }
        rule.waitUntil(10_000) { rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) is HomeFragment }
        // Waits for a non-zero height, not only presence, because the touch below is aimed from
        // the view's measured position and size.
        rule.waitUntil(10_000) { (findText(rule.activity.window.decorView, "Storm warning for the coast tonight")?.height ?: 0) > 0 }
        // findViewById returns the first view with the close id in the tree, here the marquee's
        // close.
        val close = rule.activity.findViewById<View>(R.id.close)
        assert(close.width > 0 && close.height > 0)
        val item = findText(rule.activity.window.decorView, "Storm warning for the coast tonight")!!
        // Window coordinates of the item's top-left corner; the touch goes to its centre, so a 200
        // by 40 view at (60, 300) is touched at (160, 320).
        val at = IntArray(2).also { item.getLocationInWindow(it) }
        rule.runOnUiThread {
            // A down and then an up at the same point and at time zero, sent through the decor
            // view so that the pager's own touch handling decides that it is a tap.
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                rule.activity.window.decorView.dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, it, at[0] + item.width / 2f, at[1] + item.height / 2f, 0))
            }
        }
        advanceUntil {
            (rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) as? NBCWebFragment)?.view
                ?.findViewById<WebView>(R.id.webview)?.let { shadowOf(it).lastLoadedUrl }?.startsWith("http://localhost:18080/news/storm") == true
        }
    }

    @Test
    fun theCloseRemovesTheMarquee() {
        rule.waitUntil(10_000) { AppModule.modelStore.appConfig.apiUrl != null }
        rule.runOnUiThread { rule.activity.findViewById<View>(R.id.bottom_nav_home).performClick() }
        rule.waitUntil(10_000) { (findText(rule.activity.window.decorView, "Storm warning for the coast tonight")?.height ?: 0) > 0 }
        // Clicks the first close view found; the marquee text must then leave the tree entirely.
        rule.runOnUiThread { rule.activity.findViewById<View>(R.id.close).performClick() }
        advanceUntil { findText(rule.activity.window.decorView, "Storm warning for the coast tonight") == null }
    }
}
