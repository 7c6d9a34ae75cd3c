/*
 * Launches MainActivity under Robolectric and checks services that its start sets up. With the
 * manufacturer set as below, the advertising id and limit-tracking flag from secure settings reach
 * the analytics globals and the ad id helper. The app indexing client connects, then disconnects
 * when the activity stops. The cast options provider named in the manifest metadata yields the
 * configured receiver id and the expanded controls activity. launch() gives background start work
 * time to finish before any check.
 */
package com.cylara.services

import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import com.cylara.R
import com.cylara.activities.ExpandedControlsActivity
import com.cylara.activities.MainActivity
import com.cylara.analytics.MParticleGlobalData
import com.cylara.analytics.MParticleKey
import com.cylara.chromecast.CastManager
import com.cylara.injection.AppModule
import com.cylara.media.MediaTestData
import com.cylara.search.AppIndexer
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.common.api.GoogleApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.time.Duration

/**
 * Services the program's start runs: the advertising id is read, app indexing
 * connects while the app is in the foreground, and the cast framework gets its options.
 */
@RunWith(RobolectricTestRunner::class)
class ServicesStartTest {
    @get:Rule val data = MediaTestData()

    /**
     * Builds and resumes MainActivity, then twenty times advances the looper by 100 ms and sleeps
     * 20 ms of real time. That is about two simulated seconds, during which work on other threads
     * can post back and run.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().also {
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
    }

    @Test
    fun amazonDeviceAdvertisingIdIsPublishedAndAppIndexingConnects() {
        // With this manufacturer the start reads the ids from the two secure settings written
        // below, as the assertions on their exact values show.
        ShadowBuild.setManufacturer("Amazon")
        val resolver = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver
        Settings.Secure.putString(resolver, "advertising_id", "ad-123")
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1)

        val main = launch()

        // The id is stored in MParticleGlobalData under the AMAZON_ID key's value, and the 1 in
        // limit_ad_tracking reads back as true.
        assertEquals("ad-123", MParticleGlobalData[MParticleKey.AMAZON_ID.value])
        assertEquals(true, AppModule.adIdHelper.limitAdTracking)
        val indexer = GlobalContext.get().get<AppIndexer>()
        // indexingClient is private, so reflection reads it from the AppIndexer instance that Koin
        // holds.
        val client = AppIndexer::class.java.getDeclaredField("indexingClient").apply { isAccessible = true }.get(indexer) as GoogleApiClient
        assertTrue(client.isConnected)
        // the last screen leaving the foreground disconnects it
        main.pause().stop()
        assertFalse(client.isConnected)
    }

    @Test
    fun castOptionsNameTheConfiguredReceiverAndExpandedControls() {
        val activity = launch().get()

        // the cast framework builds the options provider the manifest names
        val provider = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            .metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME")
        // Creates the provider through its no-argument constructor, as the cast framework does
        // with the class named in the metadata; a missing key leaves provider null and the !!
        // fails the test.
        val options = (Class.forName(provider!!).getDeclaredConstructor().newInstance() as OptionsProvider).getCastOptions(activity)

        assertEquals(activity.getString(R.string.config_app_cast_id), options.receiverApplicationId)
        // The !! fails the test if the options carry no media options at all.
        assertEquals(ExpandedControlsActivity::class.java.name, options.castMediaOptions!!.expandedControllerActivityClassName)
        // the player views read the CastManager whose cast context the activity set up
        assertSame(GlobalContext.get().get<CastManager>(), AppModule.castManager)
    }
}
