/*
 * Robolectric tests of the main screen's bottom navigation and of tab deep links. Each class puts
 * its activity or Compose rule inside shellData, so the served answers, flags, finished onboarding
 * and WebView provider are ready before MainActivity starts. Every check polls the fragment in
 * R.id.main_container with a ten-second waitUntil, because tab switches and link handling finish
 * asynchronously.
 */
package com.cylara.shell

import android.view.View
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.DiscoverFragment
import com.cylara.fragments.HomeFragment
import com.cylara.fragments.ListenFragment
import com.cylara.fragments.ProfileFragment
import com.cylara.fragments.v3.WatchFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Flags shared by both classes: native home instead of the web home, the new watch tab, and
 * Discover instead of Shorts. The fragment classes both tests expect depend on these values.
 */
private val flags = mapOf("enable-home-web-fragment" to false, "new-watch-tab" to true, "shorts-tab" to false)

/** Main screen and navigation: the app opens on the home tab; each bottom-nav item shows its tab. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    // RuleChain order puts shellData's rules outermost, so they set up before the activity
    // launches and tear down after it closes.
    @get:Rule val chain: RuleChain = shellData(flags = flags).around(rule)

    private fun shown() = rule.activity.supportFragmentManager.findFragmentById(R.id.main_container)

    @Test
    fun opensOnHomeAndEachNavItemShowsItsTab() {
        rule.waitUntil(10_000) { shown() is HomeFragment }
        val nav = rule.activity.findViewById<BottomNavigationView>(R.id.navigation)
        assertEquals(R.id.bottom_nav_home, nav.selectedItemId)
        // Home comes last, after every other tab, so its click is a real switch back and not a
        // reselect of the item already chosen.
        listOf(
            R.id.bottom_nav_watch to WatchFragment::class.java,
            R.id.bottom_nav_live to ListenFragment::class.java,
            R.id.bottom_nav_discover to DiscoverFragment::class.java,
            R.id.bottom_nav_profile to ProfileFragment::class.java,
            R.id.bottom_nav_home to HomeFragment::class.java
        ).forEach { (item, tab) ->
            rule.runOnUiThread { rule.activity.findViewById<View>(item).performClick() }
            rule.waitUntil(10_000) { tab.isInstance(shown()) }
            assertEquals(item, nav.selectedItemId)
        }
    }
}

/** Deep links: a tab link opens that tab and selects its item; a link of another scheme is no deep link. */
@RunWith(RobolectricTestRunner::class)
class TabLinkTest {
    private val compose = createEmptyComposeRule()

    @get:Rule val chain: RuleChain = shellData(flags = flags).around(compose)

    @Test
    fun tabLinkOpensThatTab() {
        ActivityScenario.launch<MainActivity>(linkIntent("cylara://tab/live")).use { scenario ->
            compose.waitUntil(10_000) {
                var live = false
                scenario.onActivity { live = it.supportFragmentManager.findFragmentById(R.id.main_container) is ListenFragment }
                live
            }
            scenario.onActivity {
                assertEquals(R.id.bottom_nav_live, it.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
                // This is the same path as the link above but with an https scheme.
                // interceptDeepLink must answer false, so only the app's own scheme counts as a
                // deep link.
                assertEquals(false, android.net.Uri.parse("https://localhost/tab/live").let { u -> it.interceptDeepLink(u) })
            }
        }
    }
}
