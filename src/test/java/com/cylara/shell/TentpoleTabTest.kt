package com.cylara.shell

import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.TentpoleFragment
import com.cylara.injection.AppModule
import com.cylara.model.structures.TentpoleTabConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Special-event tab: its config makes the tab's item (known events only, when shown), and
 * the tab's screen loads the event page in the main screen. Nothing in the program opens it yet,
 * so the test puts it where a tab goes.
 */
@RunWith(RobolectricTestRunner::class)
class TentpoleTabTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = shellData(flags = mapOf("enable-home-web-fragment" to false)).around(rule)

    private val games = TentpoleTabConfig("olympics", true, "Games", "http://localhost:18080/events/games")

    @Test
    fun configGivesTheTabItemOnlyForShownKnownEvents() {
        val item = TentpoleTabConfig.provideNavItemFromConfig(games)!!
        assertEquals(R.id.bottom_nav_tentpole, item.id)
        assertEquals("Games", item.label)
        assertEquals(R.string.bottom_nav_olympics_label, item.labelResId)
        assertEquals("http://localhost:18080/events/games", item.url)
        assertNull(TentpoleTabConfig.provideNavItemFromConfig(games.copy(showTab = false)))
        assertNull(TentpoleTabConfig.provideNavItemFromConfig(games.copy(id = "county_fair")))
    }

    @Test
    fun tabScreenLoadsTheEventPage() {
        rule.waitUntil(10_000) { AppModule.modelStore.appConfig.apiUrl != null }
        rule.runOnUiThread {
            rule.activity.supportFragmentManager.beginTransaction()
                .replace(R.id.main_container, TentpoleFragment.newInstance(games)).commitNow()
        }
        rule.waitUntil(10_000) {
            rule.activity.findViewById<WebView>(R.id.webview)?.loadedUrl()?.startsWith("http://localhost:18080/events/games") == true
        }
    }
}
