package com.cylara.audio

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.audio.AudioTestData.Companion.HOST
import com.cylara.audio.AudioTestData.Companion.until
import com.cylara.composables.DockedAudioPlayerState
import com.cylara.composables.listentab.ui.models.StreamState
import com.cylara.injection.AppModule
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Listen tab (jobs 34, 35, 38): the Live item of the bottom navigation opens the listen page with
 * the streams the radio directory lists; tapping one resolves its play URL and plays it; a stream
 * whose URL can't be resolved shows the error alert and is reported to the directory's
 * reporting API.
 */
@RunWith(RobolectricTestRunner::class)
class ListenTabTest {
    private val data = AudioTestData(
        """"tuneIn":{"partnerId":"p","affiliateId":"a","apiKey":"k","reportApiUrl":"$HOST/",
            "categoryApiUrl":"$HOST/tunein/categories?a=%s&p=%s&v=%s",
            "mediaApiUrl":"$HOST/tunein/%s/media?p=%s&v=%s&s=%s"}""",
        mapOf(
            "api/listen/channel" to """{"liveSections":[{"header":"Live","streams":[
                {"guideId":"s1","station":"Station One","program":{"title":"Morning Show"}},
                {"guideId":"s2","station":"Station Two"},
                {"guideId":"gone","station":"Not Listed"}]}]}""",
            "tunein/categories" to """{"Items":[{"Children":[{"GuideId":"s1"},{"GuideId":"s2"}]}]}""",
            "tunein/s1/media" to """{"Items":[{"Actions":{"Play":{"PlayUrl":"$HOST/audio/s1.mp3"}}}]}"""
        )
    )
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(data).around(rule)

    private fun hasTile(text: String) =
        rule.onAllNodesWithContentDescription(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun openListenTab() {
        until("config") { AppModule.modelStore.appConfig.tuneIn?.mediaApiUrl != null }
        rule.runOnUiThread {
            rule.activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.bottom_nav_live
        }
        until("streams") { hasTile("Station One") }
    }

    @Test
    fun liveTabListsDirectoryStreamsAndPlaysTheTappedOne() {
        openListenTab()
        assertTrue(hasTile("Station Two"))
        // a stream the directory does not list is left out
        assertTrue(!hasTile("Not Listed"))

        rule.onNodeWithContentDescription("Station One, Morning Show", substring = true).performClick()
        val vm = rule.activity.listenTabViewModel
        until("play url") { vm.uiState.value?.activeStream?.streamUrl != null }
        val active = vm.uiState.value!!.activeStream!!
        assertEquals("$HOST/audio/s1.mp3", active.streamUrl)
        assertEquals(StreamState.LIVE, active.state)
        assertEquals("s1", vm.currentStream.value?.guideId)
        // handed to the audio service's side: the stored live stream it plays
        until("live stream") { AppModule.modelStore.liveStream?.streamUrl == "$HOST/audio/s1.mp3" }
    }

    /** Job 36: the docked player shows the chosen stream; closing it hides it and stops the stream. */
    @Test
    fun dockedPlayerShowsTheStreamAndCloses() {
        openListenTab()
        rule.onNodeWithContentDescription("Station One, Morning Show", substring = true).performClick()
        until("docked player") { rule.onAllNodesWithText("MORNING SHOW").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Station One").assertExists()

        rule.onNodeWithContentDescription("Close audio player").performClick()
        val audio = rule.activity.audioViewModel
        until("closed") { audio.playerState.value == DockedAudioPlayerState.CLOSED }
        rule.waitForIdle()
        assertTrue(rule.onAllNodesWithText("MORNING SHOW").fetchSemanticsNodes().isEmpty())
        assertEquals(null, audio.guideId)
        assertEquals(null, rule.activity.listenTabViewModel.uiState.value?.activeStream)
    }

    @Test
    fun unresolvableStreamIsReportedAsFailure() {
        openListenTab()
        rule.onNodeWithContentDescription("Station Two", substring = true).performClick()
        // the error alert shows, and the failure goes to the directory's report API
        until("error alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        until("report") { data.server.requests.any { it == "POST /report/stream" } }
        assertEquals(null, rule.activity.listenTabViewModel.uiState.value?.activeStream?.streamUrl)
    }
}
