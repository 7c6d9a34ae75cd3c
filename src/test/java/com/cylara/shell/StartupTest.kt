/*
 * Robolectric tests of app start-up, config-driven branding and feature flags. Each runs
 * MainActivity inside shellData, so the served files and flags are in place first. AppStartTest
 * checks that the Application, AppModule and Koin share one instance before home shows.
 * ConfigAndBrandingTest serves a rewritten config, so the content API and the branding list come
 * from new paths. It then follows a deep-linked story to its desk logo and on to the desk page.
 * FeatureFlagTest turns two flags on and checks that the tabs change.
 */
package com.cylara.shell

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.application.NBCApplication
import com.cylara.fragments.CoverWebFragment
import com.cylara.fragments.HomeFragment
import com.cylara.fragments.NBCWebFragment
import com.cylara.injection.AppModule
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** App start: NBCApplication starts Koin with the program's graph, and the main screen opens on home. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = shellData(flags = mapOf("enable-home-web-fragment" to false)).around(rule)

    @Test
    fun applicationStartsKoinAndTheMainScreenShows() {
        val app = ApplicationProvider.getApplicationContext<NBCApplication>()
        // assertSame, not assertEquals: the Application held by AppModule, and the one Koin
        // resolves on the next line, must be the very instance Robolectric created.
        assertSame(app, AppModule.application)
        assertSame(app, GlobalContext.get().get<NBCApplication>())
        rule.waitUntil(10_000) { rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) is HomeFragment }
        assertEquals(View.VISIBLE, rule.activity.findViewById<View>(R.id.navigation).visibility)
    }
}

/**
 * Config and branding: the config served by the stand-in names the content API and the branding
 * list; a story of a branded desk shows that desk's colour and logo in its toolbar. The logo opens the desk's
 * page by its URL (the URL is looked up in the content API and its item opened).
 */
@RunWith(RobolectricTestRunner::class)
class ConfigAndBrandingTest {
    private val compose = createEmptyComposeRule()

    /**
     * Both the API base and the branding path are rewritten away from the defaults. The apiUrl
     * assertion and the branding lookup below then show that the app read these values from this
     * served config.
     */
    private val config = allowInAppConfig().second
        .replace("18080/api", "18080/api2").replace("branding/brandings.json", "desks/brands.json")

    /**
     * Search answers are keyed with '@' for '?', %22 for quotes and '_' for the slashes inside the
     * url value. The last entry answers the lookup of the desk page's URL that the logo click
     * makes.
     */
    @get:Rule val chain: RuleChain = shellData(mapOf(
        "samplemedia/15.0.1/config.json" to config,
        "desks/brands.json" to """{"data":[{"tag":"world","accessibilityLabel":"World desk",
            "positiveLogo":{"url":"http://localhost:18080/img/world.png"},"colors":{"primary":{"light":"#00AA55"}},"navigation":{"url":"http://localhost:18080/desks/world"}}]}""",
        "api2/search@q=id:w1" to """{"items":[{"type":"story","id":"w1","headline":"Summit ends","label":"World",
            "branding":"world","url":"http://localhost:18080/news/w1"}]}""",
        "api2/search@q=url:%22http:__localhost:18080_desks_world%22" to """{"items":[{"type":"story","id":"w0","headline":"World desk",
            "url":"http://localhost:18080/desks/world"}]}"""
    ), mapOf("enable-home-web-fragment" to false)).around(compose)

    @Test
    fun storyShowsItsDeskBrandingFromTheServedConfig() {
        ActivityScenario.launch<MainActivity>(linkIntent("cylara://item/w1")).use { scenario ->
            var story: NBCWebFragment? = null
            compose.waitUntil(10_000) {
                scenario.onActivity { story = it.supportFragmentManager.findFragmentById(R.id.main_container) as? NBCWebFragment }
                story?.view != null
            }
            scenario.onActivity {
                val view = story!!.requireView()
                // 0xFF00AA55 is the brand colour #00AA55 with full alpha, as ColorDrawable reports
                // it. toInt() is needed because that hex literal is a Long in Kotlin.
                assertEquals(0xFF00AA55.toInt(), (view.findViewById<View>(R.id.toolbar_container).background as ColorDrawable).color)
                val logo = view.findViewById<ImageView>(R.id.logo)
                assertEquals(View.VISIBLE, logo.visibility)
                assertEquals("World desk", logo.contentDescription)
                assertEquals("http://localhost:18080/api2", AppModule.modelStore.appConfig.apiUrl)
                // The click runs inside onActivity, on the main thread. The wait that follows
                // fetches the fragment again, because the desk page may be shown by a new
                // fragment.
                logo.performClick()
            }
            compose.waitUntil(10_000) {
                scenario.onActivity { story = it.supportFragmentManager.findFragmentById(R.id.main_container) as? NBCWebFragment }
                story?.view?.findViewById<WebView>(R.id.webview)?.loadedUrl()?.startsWith("http://localhost:18080/desks/world") == true
            }
        }
    }
}

/** Feature flags: with the shorts-tab and web-home flags on, the nav offers Shorts for Discover and home is the web cover. */
@RunWith(RobolectricTestRunner::class)
class FeatureFlagTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = shellData(flags = mapOf("enable-home-web-fragment" to true, "shorts-tab" to true)).around(rule)

    @Test
    fun flagsChangeTheTabsShown() {
        // With enable-home-web-fragment on, home is CoverWebFragment instead of HomeFragment, so
        // this wait checks that flag as well.
        rule.waitUntil(10_000) { rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) is CoverWebFragment }
        val menu = rule.activity.findViewById<BottomNavigationView>(R.id.navigation).menu
        assertTrue(menu.findItem(R.id.bottom_nav_shorts).isVisible)
        assertFalse(menu.findItem(R.id.bottom_nav_discover).isVisible)
    }
}
