/*
 * Drives the banner through the app's own routing. AudioTestData, as the outer rule, sets up a
 * config with a podcasts URL and the banner texts, one podcast document and the flag before the
 * activity starts. The test waits for the config, posts the route event a podcast tile posts, and
 * then waits in turn for the banner button, the paywall node and the subscription-flow fragment.
 */
package com.cylara.subscriptions

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.cylara.activities.MainActivity
import com.cylara.audio.AudioTestData
import com.cylara.audio.AudioTestData.Companion.until
import com.cylara.features.Features
import com.cylara.fragments.SubscribingExplorationFragment
import com.cylara.injection.AppModule
import com.cylara.composables.audiostreams.ui.models.Podcast
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The subscription banner: with the subscription-banner flag on, a signed-out user's podcast show
 * carries the banner with the config's message and button text, and its button opens the paywall.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionBannerTest {
    /**
     * The first string is spliced into the config JSON as extra fields, so it has no outer braces.
     * The map key joins the podcastsUrl path with the s3Key posted below.
     */
    private val data = AudioTestData(""""podcastsUrl":"${AudioTestData.HOST}/podcasts",
        "subscriptionBanner":{"bannerMessage":"Unlimited access","buttonText":"Subscribe now"}""",
        mapOf("podcasts/daily-brief" to """{"title":"Daily Brief","s3Key":"daily-brief","episodes":[]}"""),
        mapOf(Features.subscriptionBanner.key to true))
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * With data as the outer rule, its setup runs before the activity launches and its teardown
     * runs after the activity closes.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(data).around(rule)

    @Test fun podcastShowBannerOpensThePaywall() {
        until("config") { AppModule.modelStore.appConfig.podcastsUrl != null }
        // what the podcast module's tile posts on a tap
        AppModule.eventBus.post(MainActivity.RouteToPodcastDetail(Podcast(title = "Daily", s3Key = "daily-brief")))
        // fetchSemanticsNodes returns an empty list rather than failing, so the wait polls until
        // the banner button is composed.
        until("banner") { rule.onAllNodesWithTag("subscription-banner-button").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Unlimited access").assertExists()
        // The button is scrolled into view before the click, because it can sit below the visible
        // part of the show screen.
        rule.onNodeWithTag("subscription-banner-button").assertTextEquals("Subscribe now").performScrollTo().performClick()
        until("paywall") { rule.onAllNodesWithTag("paywall").fetchSemanticsNodes().isNotEmpty() }
        // A visible paywall is not enough: the click must also have attached
        // SubscribingExplorationFragment to the activity's fragment manager.
        until("flow") { rule.activity.supportFragmentManager.fragments.any { it is SubscribingExplorationFragment } }
    }
}
