package com.cylara.audio

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.audio.AudioTestData.Companion.HOST
import com.cylara.audio.AudioTestData.Companion.until
import com.cylara.injection.AppModule
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Listen tab (job 34): the Live item of the bottom navigation opens the listen page with the
 * streams the radio directory lists, and only those.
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
    fun liveTabListsTheDirectoryStreams() {
        openListenTab()
        assertTrue(hasTile("Station Two"))
        // a stream the directory does not list is left out
        assertTrue(!hasTile("Not Listed"))
    }
}
