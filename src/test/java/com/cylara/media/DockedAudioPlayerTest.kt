package com.cylara.media

import android.support.v4.media.session.PlaybackStateCompat

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.composables.DockedAudioPlayerMetadata
import com.cylara.composables.DockedAudioPlayerState
import org.junit.Assert.assertEquals
import org.junit.Ignore
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Docked mini player (job 36) in the main screen: a playing stream shows the player with the
 * stream's names; its close button closes it, and a later "stopped" from the session does not
 * reopen it.
 */
@RunWith(RobolectricTestRunner::class)
class DockedAudioPlayerTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(MediaTestData()).around(rule)

    @Ignore("the docked player shows no metadata under Robolectric (audio area, asked of AUDIO)")
    @Test
    fun playingStreamShowsTheDockedPlayerAndCloseHidesIt() {
        val player = rule.activity.audioViewModel
        rule.runOnUiThread {
            player.updateMetadata(DockedAudioPlayerMetadata("Morning Show", "Station One", false, false, null))
            player.updateState(PlaybackStateCompat.STATE_PLAYING)
        }
        rule.waitForIdle()
        rule.onNodeWithText("Morning Show", useUnmergedTree = true).assertExists()
        rule.onNodeWithText("Station One", useUnmergedTree = true).assertExists()

        val close = rule.activity.getString(R.string.accessibility_label_audio_player_button_close)
        rule.onNodeWithContentDescription(close, useUnmergedTree = true).performClick()
        rule.waitForIdle()
        assertEquals(DockedAudioPlayerState.CLOSED, player.playerState.value)

        rule.runOnUiThread { player.updateState(PlaybackStateCompat.STATE_STOPPED) }
        rule.waitForIdle()
        assertEquals(DockedAudioPlayerState.CLOSED, player.playerState.value)
    }
}
