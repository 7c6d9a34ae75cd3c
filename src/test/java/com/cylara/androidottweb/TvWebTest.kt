/*
 * Robolectric tests for MainActivity and its web view bridge. Each test builds the activity
 * through the shared controller and drives it with intents, broadcasts, key events or calls on the
 * NewsJsInterface registered as "AndroidJsInterface". It then checks the web view's last loaded
 * URL or evaluated JavaScript. Tests that need the remote config serve config.json from a
 * StandInServer on port 18080. After each test, the activity is stopped, the main looper is idled
 * and the server is closed.
 */
package com.cylara.androidottweb

import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.amazon.device.ads.aftv.AmazonFireTVAdResponse
import com.cylara.androidottweb.main.MainActivity
import com.cylara.androidottweb.utils.MediaFocus
import com.cylara.androidottweb.views.DebugMenu
import com.cylara.androidottweb.web.NewsJsInterface
import com.cylara.androidottweb.web.NewsWebView
import org.json.JSONObject
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import standin.StandInServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = NewsApplication::class)
class TvWebTest {
    private var server: StandInServer? = null
    private var controller: ActivityController<MainActivity>? = null

    /** As on a device: androidx.startup's provider (from the manifest) starts ProcessLifecycleOwner, once a process. */
    @Before fun startProviders() {
        // Clearing AppInitializer's static instance by reflection lets the provider set up next
        // create a fresh one, so its initializers run in this test too.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.cylara.androidx-startup")
    }

    @After fun tearDown() {
        // The controller is null in tests that never call start, and the whole chain is then
        // skipped.
        controller?.pause()?.stop()?.destroy()
        // lets ProcessLifecycleOwner (one per process, kept between tests) send its delayed ON_STOP
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The server is null unless the test called serveConfig.
        server?.close()
    }

    /** The stand-in server on the port that R.string.web_app_config_url names, serving a config. */
    private fun serveConfig() {
        val dir = Files.createTempDirectory("tvweb").toFile()
        // Both launch tests expect the Android TV URL, whose "#home" fragment is kept or replaced
        // by a deep link.
        File(dir, "config.json").writeText("""{"webAppUrl":"http://localhost:18080/fire.html",
            "webAppUrlAndroidTV":"http://localhost:18080/atv.html#home","apsTimeout":3000}""")
        // Constructing the server fails while port 18080 is held. It is retried every 500 ms for
        // up to 60 s, then the test fails with "port 18080 busy".
        val end = System.currentTimeMillis() + 60000
        while (server == null) {
            server = runCatching { StandInServer(dir, 18080) }.getOrNull()
            if (server == null && System.currentTimeMillis() > end) error("port 18080 busy")
            if (server == null) Thread.sleep(500)
        }
    }

    private fun start(intent: Intent = Intent(Intent.ACTION_MAIN)): MainActivity {
        // The controller is kept so tests can drive the lifecycle and tearDown can end it. The
        // default intent is ACTION_MAIN with no data.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return controller!!.get()
    }

    private fun webView(a: MainActivity) = a.findViewById<NewsWebView>(R.id.web_view)
    /**
     * The cast fails if the object registered under that name is not a NewsJsInterface.
     */
    private fun bridge(a: MainActivity) = shadowOf(webView(a)).getJavascriptInterface("AndroidJsInterface") as NewsJsInterface
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 10 s, running queued main-looper tasks between 50 ms sleeps so results
     * posted by background work can land. The final assert fails the test on timeout.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!check() && System.currentTimeMillis() < end) { idle(); Thread.sleep(50) }
        assertTrue(check())
    }

    @Test fun launchLoadsTheWebAppFromConfigWithTheDeepLinkAsFragment() {
        serveConfig()
        val a = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/watch/123")))
        waitFor { shadowOf(webView(a)).lastLoadedUrl != null }
        assertEquals("http://localhost:18080/atv.html#news.example/watch/123?app=brarelia", shadowOf(webView(a)).lastLoadedUrl)
        assertTrue(server!!.requests.contains("GET /config.json"))
    }

    @Test fun newIntentStartsANewDeepLinkSession() {
        serveConfig()
        val a = start()
        waitFor { shadowOf(webView(a)).lastLoadedUrl == "http://localhost:18080/atv.html#home" }
        // The new link is checked only after the activity is paused, stopped and started again.
        controller!!.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/live"))).pause().stop().start()
        assertEquals("http://localhost:18080/atv.html#news.example/live?app=brarelia", shadowOf(webView(a)).lastLoadedUrl)
        // The deep link is consumed: the activity's intent has no data afterwards.
        assertNull(a.intent.data)
    }

    @Test fun jsBridgeDismissesSplashKeepsScreenOnAndShutsDown() {
        val a = start()
        val js = bridge(a)
        // idle runs the UI work the bridge calls posted, before the splash and window flags are
        // checked.
        js.dismissSplash(); js.updateIsPlaying(true); idle()
        assertEquals(View.GONE, a.findViewById<View>(R.id.splash).visibility)
        assertTrue(a.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        val info = JSONObject(js.getDeviceInfo())
        // The values expected from getDeviceInfo and getCaptionsStyle are fixed strings in this
        // build.
        assertEquals("7.5.0", info.getString("versionName"))
        assertEquals("aaid", info.getString("ifaType"))
        assertEquals("ffffffff", JSONObject(js.getCaptionsStyle()).getString("textColor"))
        js.shutdown(); idle()
        assertTrue(a.isFinishing)
    }

    @Test fun headerBiddingAnswersThePage() {
        val a = start()
        bridge(a).fetchVODAPSAdParams(); idle()
        // A fetch with no bid answers the page through errorCallback with a message starting "No
        // bids".
        assertTrue(shadowOf(webView(a)).lastEvaluatedJavascript.startsWith("errorCallback(\"No bids"))
        webView(a).invokeJSAPSSuccessEvent(AmazonFireTVAdResponse(mapOf("amznslots" to "s1", "amzn_b" to "b1"), ""))
        val js = shadowOf(webView(a)).lastEvaluatedJavascript
        // The success call is evaluated as successCallback(arg), where arg is a JSON string
        // literal. Wrapping it as {"p": arg} and reading p unescapes it. The resulting string is
        // then parsed as an object in which amznslots is an array and amzn_b is a string.
        val params = JSONObject(JSONObject("{\"p\":" + js.removePrefix("successCallback(").removeSuffix(")") + "}").getString("p"))
        assertEquals("s1", params.getJSONArray("amznslots").getString(0))
        assertEquals("b1", params.getString("amzn_b"))
    }

    @Test fun capabilitiesGoToTheLauncherAtStartAndOnRequest() {
        val app = ApplicationProvider.getApplicationContext<NewsApplication>()
        // The lambda rereads the broadcasts on each call, so counts before and after a request can
        // be compared.
        val sent = { shadowOf(app).broadcastIntents.filter { it.action == "com.amazon.device.CAPABILITIES" } }
        // single() requires exactly one capabilities broadcast from app start, with no activity
        // built.
        val first = sent().single()
        assertEquals("com.amazon.tv.launcher", first.`package`)
        assertEquals(MainActivity::class.java.canonicalName, first.getStringExtra("amazon.intent.extra.PLAY_INTENT_CLASS"))
        assertEquals("news_partner", first.getStringExtra("amazon.intent.extra.PARTNER_ID"))
        // A capabilities request sent to the app's own package makes it broadcast again, so the
        // count goes from 1 to 2.
        app.sendBroadcast(Intent("com.amazon.device.REQUEST_CAPABILITIES").setPackage(app.packageName))
        idle()
        assertEquals(2, sent().size)
    }

    @Test fun hdmiPlugStateReachesThePage() {
        val a = start()
        // Plug state 0 reads as unplugged and 1 as plugged.
        a.sendBroadcast(Intent("android.media.action.HDMI_AUDIO_PLUG").putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0)); idle()
        assertFalse(bridge(a).getHDMIPluggedIn())
        a.sendBroadcast(Intent("android.media.action.HDMI_AUDIO_PLUG").putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 1)); idle()
        assertTrue(bridge(a).getHDMIPluggedIn())
        // A broadcast with no plug-state extra reads as unplugged.
        a.sendBroadcast(Intent("android.media.action.HDMI_AUDIO_PLUG")); idle()
        assertFalse(bridge(a).getHDMIPluggedIn())
    }

    @Test fun mediaSessionIsActiveWhileStarted() {
        val a = start()
        // mediaFocus and mediaSession are private fields read by reflection, so renaming either
        // breaks this test.
        val focus = MainActivity::class.java.getDeclaredField("mediaFocus").apply { isAccessible = true }.get(a) as MediaFocus
        val session = { (MediaFocus::class.java.getDeclaredField("mediaSession").apply { isAccessible = true }.get(focus)
            as android.support.v4.media.session.MediaSessionCompat).isActive }
        assertTrue(session())
        controller!!.pause().stop()
        assertFalse(session())
        // The activity is started again before tearDown pauses, stops and destroys it.
        controller!!.start()
    }

    @Test fun announceSpeaksEachPhraseAndSkipsPauses() {
        val a = start()
        // Items are separated by commas. "PAUSE-1.5" and the malformed "PAUSE-x" are both left
        // unspoken, so only two phrases are spoken.
        bridge(a).announce("Top stories,PAUSE-1.5,Weather,PAUSE-x", false); idle()
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance() as TextToSpeech)
        assertEquals(listOf("Top stories", "Weather"), tts.spokenTextList)
    }

    @Test fun threeBackLongPressesOpenTheDebugMenuAndACustomUrlLoads() {
        val a = start()
        val menu = a.findViewById<DebugMenu>(R.id.debug_menu)
        val longPress = { a.onKeyLongPress(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        // Two long presses of Back leave the menu hidden, and the third opens it.
        longPress(); longPress()
        assertEquals(View.INVISIBLE, menu.visibility)
        longPress()
        assertEquals(View.VISIBLE, menu.visibility)
        val field = a.findViewById<EditText>(R.id.debug_web_url)
        field.setText("http://localhost:18080/qa.html")
        // Done on the URL field hides the menu and loads the typed address directly.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE); idle()
        assertEquals(View.INVISIBLE, menu.visibility)
        assertEquals("http://localhost:18080/qa.html", shadowOf(webView(a)).lastLoadedUrl)
    }

    @Test fun backIsSentToThePageAsKeyCode8() {
        val a = start()
        // onKeyUp returns true for Back, and the key is forwarded to the page as JavaScript
        // containing "return 8".
        assertTrue(webView(a).onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        assertTrue(shadowOf(webView(a)).lastEvaluatedJavascript.contains("return 8"))
    }
}
