package com.cylara.audio

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.cylara.activities.MainActivity
import com.cylara.audio.AudioTestData.Companion.openListenTab
import com.cylara.audio.AudioTestData.Companion.until
import com.cylara.composables.DockedAudioPlayerState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Docked mini player (job 36): a stream chosen on the listen tab shows in the docked player
 * (program and station); its close button closes the player and stops the stream.
 */
@RunWith(RobolectricTestRunner::class)
class DockedPlayerTest {
    private val data = AudioTestData.listen()
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(data).around(rule)

    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun dockedPlayerShowsTheStreamAndCloses() {
        openListenTab(rule)
        rule.onNodeWithContentDescription("Station One", substring = true).performClick()
        until("docked player") { shows("MORNING SHOW") }
        rule.onNodeWithText("Station One").assertExists()

        rule.onNodeWithContentDescription("Close audio player").performClick()
        val audio = rule.activity.audioViewModel
        until("closed") { audio.playerState.value == DockedAudioPlayerState.CLOSED && !shows("MORNING SHOW") }
        assertEquals(null, audio.guideId)
        until("stopped") { rule.activity.listenTabViewModel.uiState.value?.activeStream == null }
    }
}
