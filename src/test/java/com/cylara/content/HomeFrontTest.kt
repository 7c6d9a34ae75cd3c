package com.cylara.content

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.FrontFragment
import com.cylara.fragments.HomeFragment
import com.cylara.injection.AppModule
import com.cylara.media.MediaTestData
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Home and section fronts (jobs 13, 15, 16): the native home feed from the cover page of
 * data/main, a section link opening its front, and the marquee on top that can be closed.
 */
@RunWith(RobolectricTestRunner::class)
class HomeFrontTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    private val worldFront = """{"data":[{"type":"section","id":"news/world","header":"World news",
        "items":[{"type":"story","id":"w1","headline":"Ceasefire holds for a second day","url":"http://localhost:18080/news/w1"}]}]}"""

    @get:Rule val chain: RuleChain = RuleChain.outerRule(
        MediaTestData(files = mapOf("api/news/world/index.json" to worldFront), flags = mapOf("enable-home-web-fragment" to false))
    ).around(deviceReady()).around(rule)

    private fun shows(text: String) =
        rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun findText(v: View, text: String): TextView? = when {
        v is TextView && v.text?.toString() == text && v.isShown -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun homeTabShowsTheCoverModules() {
        try { rule.waitUntil(10_000) { false } } catch (e: Throwable) {}
        rule.runOnUiThread { println("DEBUG fragments=" + rule.activity.supportFragmentManager.fragments + " nav=" + rule.activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.navigation)?.let { it.selectedItemId.toString() + "/" + it.menu.size() } + " home=" + R.id.bottom_nav_home) }
        rule.waitUntil(10_000) { rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) is HomeFragment }
        rule.waitUntil(10_000) { shows("City council approves new transit plan") }
        rule.waitUntil(10_000) { shows("Talks resume after weekend pause") }
    }

    @Test
    fun closingTheMarqueeHidesItAndRemembersIt() {
        val marquee = "Storm warning for the coast tonight"
        rule.waitUntil(10_000) { findText(rule.activity.window.decorView, marquee) != null }
        rule.runOnUiThread {
            val text = findText(rule.activity.window.decorView, marquee)!!
            var root = text.parent as View
            while (root.findViewById<View>(R.id.close) == null) root = root.parent as View
            root.findViewById<View>(R.id.close).performClick()
        }
        rule.waitUntil(5_000) { findText(rule.activity.window.decorView, marquee) == null }
        assert(AppModule.sharedPreferences.all.values.contains("marquee-1"))
    }

    @Test
    fun sectionLinkOpensItsFront() {
        rule.waitUntil(10_000) { AppModule.modelStore.appConfig.apiUrl != null }
        rule.runOnUiThread { AppModule.eventBus.post(MainActivity.RouteFrontEvent("news/world")) }
        rule.waitUntil(10_000) { rule.activity.supportFragmentManager.fragments.any { it is FrontFragment } }
        rule.waitUntil(10_000) { shows("Ceasefire holds for a second day") }
    }
}
