/*
 * Runs the older program's application and checks start-up and tracking through global state.
 * GlobalVals holds the feed addresses and the tracker, while GoogleAnalytics and ADMS_Measurement
 * expose the hits they recorded. noTrackerYet clears the tracker before each test, and laxPolicy
 * resets StrictMode's VM policy after each one. Other tests cover the protected app-config prefs,
 * filled from JSON fetched over HTTP, and the Otto bus, which hands posts from another thread to
 * the main looper.
 */
package com.brarelia.newsappcommon.analytics

import android.os.Looper
import android.os.StrictMode
import com.adobe.adms.measurement.ADMS_Measurement
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.activities.SplashActivity
import com.brarelia.newsappcommon.analyticssupport.EventTracker
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.application.NBCApplication
import com.brarelia.newsappcommon.utils.GlobalVals
import com.google.analytics.tracking.android.GoogleAnalytics
import com.squareup.otto.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer
import start.OldPhoneProgramApplication
import java.io.File
import java.nio.file.Files

/** The older generation's start-up and tracking: feed addresses, the shared GA/Omniture tracker, the SSL config, the bus. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OldPhoneProgramApplication::class)
class OlderAnalyticsTest {
    @Before
    fun noTrackerYet() {
        // GlobalVals.analytics is static, so a tracker left over from an earlier test in the same
        // JVM would otherwise still be there when the splash starts.
        GlobalVals.analytics = null
    }

    @After
    fun laxPolicy() {
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX)
    }

    @Test
    fun splashSetsTheFeedAddressesAndTheTrackerGetsLaunchAndPages() {
        // setup runs create, start and resume, so the splash's start-up work is done before the
        // assertions.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val app = splash.get().application
        // The top index address must begin with the older program's section-feeds string resource.
        assertTrue(GlobalVals.URL_FEED_TOP_INDEX, GlobalVals.URL_FEED_TOP_INDEX.startsWith(app.getString(com.renravel.msnbc.R.string.url_section_feeds_common)))
        // hits is read again after the page view below, so the test relies on it being the
        // tracker's live list.
        val hits = GoogleAnalytics.getInstance(app).getTracker(app.getString(R.string.google_analytics_id)).hits
        assertTrue(hits.toString(), hits.contains("event:UX Event/Phone - App Launch/null/0"))

        val page = EventTracker.EventTrackerProperties()
        page.pageType = "Cover"
        page.pageSection = "weather"
        EventTracker.trackPageView(page)
        // One trackPageView produces both a GA view hit and an Omniture state, each carrying
        // pageType and then pageSection.
        assertTrue(hits.last(), hits.last() == "view:Cover:weather")
        val omniture = ADMS_Measurement.sharedInstance(app).sent.last()
        assertTrue(omniture, omniture.startsWith("state:Cover:weather") && omniture.contains("prop2=NBC News"))
        // Takes the splash through the rest of its life cycle so that it is gone before the next
        // test.
        splash.pause().stop().destroy()
    }

    @Test
    fun sslAppConfigFillsTheProtectedPrefs() {
        val folder = Files.createTempDirectory("sslconfig").toFile()
        // Port 0 lets the server choose a free port, which is read back through server.port; use
        // closes the server once the fetch returns.
        StandInServer(folder, 0).use { server ->
            File(folder, "android/5.0/1").mkdirs()
            File(folder, "android/5.0/1/appconfigssl").writeText("""{"kUrbanAirshipKey": "ua-key", "kBitlyLogin": "reader", "retries": 3}""")
            // Points the config fetch at the file just written under the temp folder.
            GlobalVals.URL_APP_CONFIG_SSL = "http://localhost:${server.port}/android/5.0/1/appconfigssl"
            ApplicationConfiguration().retrieveAppConfigSSL()
        }
        val prefs = ApplicationConfiguration().getAppPrefsProtected()
        assertEquals("ua-key", prefs.getString("kUrbanAirshipKey", null))
        assertEquals("reader", prefs.getString("kBitlyLogin", null))
        // The JSON number 3 comes back from the prefs as the string "3".
        assertEquals("3", prefs.getString("retries", null))
    }

    /**
     * Otto subscriber that records each String event together with whether it arrived on the main
     * looper.
     */
    class Receiver {
        val events = mutableListOf<Pair<String, Boolean>>()

        @Subscribe
        fun onEvent(event: String) {
            events += event to (Looper.myLooper() == Looper.getMainLooper())
        }
    }

    @Test
    fun busDeliversPostsFromOtherThreadsOnTheMainThread() {
        val receiver = Receiver()
        NBCApplication.getEventBus().register(receiver)
        // The post comes from a plain thread, and join makes sure it has happened before the first
        // check.
        val loader = Thread { NBCApplication.getEventBus().post("feed loaded") }
        loader.start()
        loader.join()
        // Nothing is delivered yet: the bus queued the event for the main looper instead of
        // calling the subscriber on the posting thread.
        assertEquals(emptyList<Pair<String, Boolean>>(), receiver.events)
        // Running the main looper's queue delivers the event, on the main thread.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("feed loaded" to true), receiver.events)
    }
}
