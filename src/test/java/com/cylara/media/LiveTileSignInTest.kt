package com.cylara.media

import android.view.View
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.activities.embedlivevideo.VideoDisplayMode
import com.cylara.auth.MvpdPickerActivity
import com.cylara.fragments.HomeFragment
import com.cylara.video.StreamSentryClient
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A viewer who never signed in to a TV provider (data/main: the live player's config, its providers and the native
 * home's live tile, which does not auto-play): the tile shows its sign-in, a tap opens the picker with the providers, the
 * chosen one's login signs in, and the stream plays in the full-screen player.
 */
@RunWith(RobolectricTestRunner::class)
class LiveTileSignInTest {
    private val data = MediaTestData(flags = mapOf("enable-home-web-fragment" to false))
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(data).around(rule)

    @Test
    fun signedOutTileSignsInAndPlays() {
        openTab<HomeFragment>(rule, R.id.bottom_nav_home)
        var signIn: View? = null
        advanceUntil { rule.activity.findViewById<View>(R.id.live_video_sign_in)?.takeIf { it.isShown }.also { signIn = it } != null }
        rule.runOnUiThread { signIn!!.performClick() }

        val app = rule.activity.application
        var next: android.content.Intent? = null
        advanceUntil { shadowOf(app).nextStartedActivity?.also { next = it }?.component?.className == MvpdPickerActivity::class.java.name }
        ActivityScenario.launch<MvpdPickerActivity>(next!!)
        advanceUntil { rule.onAllNodesWithContentDescription("Sat Two").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Cable One").performClick()
        // the provider's login page sends the browser on to the app, which completes the sign-in
        advanceUntil { shadowOf(app).nextStartedActivity?.component?.className == "com.cylara.auth.NativeLoginActivity" }
        rule.runOnUiThread { StreamSentryClient.completeAuthentication() }

        advanceUntil { !signIn!!.isShown && rule.activity.embedLiveVideoViewModel.currentDisplayMode == VideoDisplayMode.FULLSCREEN }
        advanceUntil { "GET /live/news.wav" in data.requests }
    }
}
