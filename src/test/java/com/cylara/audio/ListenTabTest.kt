package com.cylara.audio

import android.os.Looper
import android.widget.TextView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.audio.AudioTestData.Companion.HOST
import com.cylara.audio.AudioTestData.Companion.hasNode
import com.cylara.audio.AudioTestData.Companion.openListenTab
import com.cylara.audio.AudioTestData.Companion.until
import com.cylara.composables.listentab.ui.ListenTabViewModel
import com.cylara.composables.listentab.ui.models.StreamState
import com.cylara.injection.AppModule
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Listen tab: the Live item of the bottom navigation opens the listen page with
 * the streams the radio directory lists; a tapped stream's play URL is resolved and handed to the
 * live-audio side; a stream whose URL can't be resolved brings up the error alert and is reported
 * to the directory as a failure.
 */
@RunWith(RobolectricTestRunner::class)
class ListenTabTest {
    private val data = AudioTestData.listen()
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(data).around(rule)

    /** Opens the Listen tab and plays Station One; gives the tab's view model. */
    private fun playStationOne(): ListenTabViewModel {
        openListenTab(rule)
        val vm = rule.activity.listenTabViewModel
        rule.onNodeWithContentDescription("Station One", substring = true).performClick()
        until("playing") { vm.uiState.value?.activeStream?.state == StreamState.LIVE }
        return vm
    }

    @Test
    fun liveTabListsTheDirectoryStreams() {
        openListenTab(rule)
        assertTrue(hasNode(rule, "Station Two"))
        // a stream the directory does not list is left out
        assertFalse(hasNode(rule, "Not Listed"))
    }

    @Test
    fun tappedStreamIsResolvedAndPlayed() {
        openListenTab(rule)
        rule.onNodeWithContentDescription("Station One", substring = true).performClick()

        val url = "$HOST/audio/s1.mp3"
        val vm = rule.activity.listenTabViewModel
        until("play url") { vm.uiState.value?.activeStream?.streamUrl == url }
        assertEquals("s1", vm.uiState.value!!.activeStream!!.guideId)
        assertEquals(StreamState.LIVE, vm.uiState.value!!.activeStream!!.state)
        // handed to the live-audio side: the stored live stream the service plays, the player's guide id
        assertEquals(url, AppModule.modelStore.liveStream?.streamUrl)
        assertEquals("s1", rule.activity.audioViewModel.guideId)
    }

    /** A tap on the stream that already plays keeps it playing and asks the directory nothing more. */
    @Test
    fun tapOnThePlayingStreamDoesNotReloadIt() {
        val vm = playStationOne()
        val mediaRequests = { data.server.requests.count { it.startsWith("GET /tunein/s1/media") } }
        assertEquals(1, mediaRequests())

        rule.onNodeWithContentDescription("Station One, Morning Show, playing").performClick()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, mediaRequests())
        assertEquals(StreamState.LIVE, vm.uiState.value?.activeStream?.state)
    }

    /**
     * A refresh (here on coming back to the tab) that no longer lists the playing stream marks it not available:
     * the player closes with the region alert.
     */
    @Test
    fun refreshMarksAPlayingStreamThatLeftTheDirectory() {
        val vm = playStationOne()

        File(data.dir, "tunein/categories").writeText("""{"Items":[{"Children":[{"GuideId":"s2"}]}]}""")
        val navigation = rule.activity.findViewById<BottomNavigationView>(R.id.navigation)
        rule.runOnUiThread { navigation.selectedItemId = R.id.bottom_nav_home }
        rule.runOnUiThread { navigation.selectedItemId = R.id.bottom_nav_live }
        until("unavailable alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("This stream is not available in your region.",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        until("player closed") { vm.uiState.value?.activeStream == null }
    }

    @Test
    fun unresolvableStreamShowsTheErrorAndIsReported() {
        openListenTab(rule)
        rule.onNodeWithContentDescription("Station Two", substring = true).performClick()

        until("report") { "POST /report/stream" in data.server.requests }
        until("error alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val alert = ShadowDialog.getLatestDialog()
        assertEquals("Stream unavailable", alert.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        assertEquals(null, rule.activity.listenTabViewModel.uiState.value?.activeStream)
    }
}
