/*
 * Posts a fast-channel route event on the UI thread through the app's event bus and polls the main
 * container until the hub fragment is there. It then polls that fragment's web view until the
 * Robolectric shadow reports a loaded URL, which is parsed and checked.
 */
package com.cylara.media

import android.net.Uri
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.FastChannelHubFragment
import com.cylara.injection.AppModule
import com.cylara.model.structures.FastChannelItem
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Free channel hub: a fast-channel item routed to the main screen opens the hub, whose
 * web page gets the channel's URL with the player's ad, privacy and device parameters.
 */
@RunWith(RobolectricTestRunner::class)
class FastChannelHubTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The data rule is outer, so its server, flags and preferences are set before the activity
     * launches, and the server closes only after the activity rule finishes.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(MediaTestData()).around(rule)

    @Test
    fun fastChannelOpensTheHubPageWithItsParameters() {
        val channel = FastChannelItem().apply { webUrl = "http://localhost:18080/fast/hub" }
        rule.runOnUiThread { AppModule.eventBus.post(MainActivity.RouteFastChannel(channel)) }
        rule.waitUntil(10_000) {
            rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) is FastChannelHubFragment
        }
        val hub = rule.activity.supportFragmentManager.findFragmentById(R.id.main_container)!!
        var loaded: String? = null
        rule.waitUntil(10_000) {
            // A view or web view that is not inflated yet gives null, which keeps the loop polling
            // instead of failing.
            loaded = hub.view?.findViewById<WebView>(R.id.webview)?.let { shadowOf(it).lastLoadedUrl }
            loaded != null
        }
        val url = Uri.parse(loaded)
        assertEquals("/fast/hub", url.path)
        assertEquals("true", url.getQueryParameter("chromeless"))
        assertEquals("android", url.getQueryParameter("platform"))
        assertEquals("4-phone", url.getQueryParameter("devicetype"))
    }
}
