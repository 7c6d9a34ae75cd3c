package com.cylara.media

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.calrara.streamsentrycore.shared.StreamSentryError
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSErrorObserver
import com.cylara.adapters.component.EmbedLiveVideoConfig
import com.cylara.databinding.TileLiveVideoModuleBinding
import com.cylara.model.structures.VideoInfo
import com.cylara.utils.UserConfigs
import org.robolectric.shadows.ShadowDialog
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.auth.MvpdPickerActivity
import com.cylara.auth.MvpdProviderViewModel
import com.cylara.auth.NativeLoginActivity
import com.cylara.video.StreamSentryClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * TV-provider sign-in for live video: the live player's configuration (loaded by the main
 * screen) names the provider list; the home feed's live tile, signed out, offers the sign-in, which opens the provider picker; the chosen
 * provider's web login page closes on the app's redirect, which signs the user in. An
 * authorization error while a live stream plays offers a sign-out, once.
 */
@RunWith(RobolectricTestRunner::class)
class TvProviderSignInTest {
    private val compose = createEmptyComposeRule()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(MediaTestData(files = liveConfig + ("api/curation/mobile/news/cover/index.json" to
        """{"data":[{"type":"liveVideo","id":"live","item":{"type":"liveVideo","id":"live-1","serviceKey":"news","isAuth":true}}]}"""),
        flags = mapOf("live-video-embed" to true, "enable-home-web-fragment" to false))).around(compose)

    private fun <T> ActivityScenario<MainActivity>.get(read: (MainActivity) -> T): T { var v: T? = null; onActivity { v = read(it) }; @Suppress("UNCHECKED_CAST") return v as T }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun nextStarted(type: Class<*>): Intent {
        var intent: Intent? = null
        advanceUntil {
            intent = shadowOf(app).nextStartedActivity
            intent?.component?.className == type.name
        }
        return intent!!
    }

    private fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    /** The main screen that [startLivePlayer] opened; closed after the test, so that it leaves the app's event bus. */
    private var opened: ActivityScenario<MainActivity>? = null

    @After fun closeMain() { opened?.close() }

    /** Starts the main screen and waits for the live player it sets up from the configuration (provider list loaded). */
    private fun startLivePlayer(): ActivityScenario<MainActivity> {
        val before = StreamSentryClient.initEvents.value
        val main = ActivityScenario.launch(MainActivity::class.java).also { opened = it }
        advanceUntil {
            StreamSentryClient.initEvents.value.let { it !== before && it.isInitialized } ||
                StreamSentryClient.getMvpdResourceFilePath()?.isNotEmpty() == true
        }
        return main
    }

    @Test
    fun pickerAndWebLoginSignTheUserIn() {
        val main = startLivePlayer()
        // the home feed's live tile of a signed-out user offers the sign-in; a tap on it starts the flow
        main.onActivity { it.findViewById<View>(R.id.bottom_nav_home).performClick() }
        compose.runOnUiThread { StreamSentryClient.logout(null) }
        var signIn: View? = null
        advanceUntil { main.get { it.findViewById<View>(R.id.live_video_sign_in) }?.takeIf { it.isShown }.also { signIn = it } != null }
        compose.runOnUiThread { signIn!!.performClick() }

        val picker = ActivityScenario.launch<MvpdPickerActivity>(nextStarted(MvpdPickerActivity::class.java))
        // the picker lists the providers from the provider list; choosing one closes it
        assertEquals(listOf("Cable One", "Sat Two"), StreamSentryClient.getMvpdList()!!.map { it.name })
        var pickerActivity: MvpdPickerActivity? = null
        picker.onActivity { activity ->
            pickerActivity = activity
            ViewModelProvider(activity, MvpdProviderViewModel.Factory)[MvpdProviderViewModel::class.java]
                .selectProvider(StreamSentryClient.getMvpdList()!!.first { it.name == "Sat Two" })
        }
        advanceUntil(5) { pickerActivity!!.isFinishing }

        val login = nextStarted(NativeLoginActivity::class.java)
        assertEquals("http://localhost:18080/login/sat2", login.getStringExtra("url"))
        ActivityScenario.launch<NativeLoginActivity>(login).onActivity { activity ->
            val web = activity.window.decorView.find(WebView::class.java)!!
            assertEquals("http://localhost:18080/login/sat2", shadowOf(web).lastLoadedUrl)
            // the provider's page sends the browser on to the app's redirect URI
            @Suppress("DEPRECATION")
            assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "adobepass://android.app?code=1"))
            assertTrue(activity.isFinishing)
        }
        advanceUntil(5) { StreamSentryClient.authEvents.value?.isLoggedIn == true && !signIn!!.isShown }
        assertTrue(StreamSentryClient.getCurrentMvpd()!!.ttl.toLong() > System.currentTimeMillis())
    }

    @Test
    fun authorizationErrorOffersSignOutOnce() {
        val main = startLivePlayer()
        UserConfigs.setAutoplaySettings(UserConfigs.ALWAYS)
        val live = VideoInfo.Linear(
            id = "live-1", adobeMap = emptyMap(), nielsen = HashMap(), comscore = HashMap(), mparticle = HashMap(),
            title = "Live now", pubDate = null, serviceKey = "news", url = "http://localhost:18080/live", isAuth = true
        )
        main.onActivity { it.onLiveEmbedTileAuthenticated(TileLiveVideoModuleBinding.inflate(it.layoutInflater), EmbedLiveVideoConfig(true, live)) }
        compose.waitForIdle()
        // the player reports that the provider does not authorize this stream
        val authZ = SSErrorObserver.StreamSentryErrorContextValidateAuthZ
        val error = StreamSentryShared.SSErrorObserverEvent(authZ, StreamSentryError(authZ, "not authorized", "403", null, "live-1", null, null))
        compose.runOnUiThread { StreamSentryShared.sendEvent(error) }
        advanceUntil(5) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text == "Not authorized")
        compose.runOnUiThread { dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick() }
        advanceUntil(5) { StreamSentryClient.authEvents.value?.isLoggedIn == false }

        compose.runOnUiThread { StreamSentryShared.sendEvent(error) }
        compose.waitForIdle()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    companion object {
        /** The live player's configuration (TV-provider sign-in on) and the provider list it names. */
        val liveConfig = mapOf(
            "brarelia/ssconfig/v2/config.json" to
                """{"authentication":{"adobe":{"requestorId":"news","DPIMUrl":"http://localhost:18080/dpim.json","softwareStatement":"statement"}}}""",
            "dpim.json" to """{"mvpds":[
                {"id":"cable1","name":"Cable One","tier":1,"mvpd_url":"http://localhost:18080/login/cable1"},
                {"id":"sat2","name":"Sat Two","tier":2,"mvpd_url":"http://localhost:18080/login/sat2"}],"errorMapping":{}}"""
        )
    }
}
