package com.cylara.services

import android.os.Looper
import android.provider.Settings
import com.cylara.R
import com.cylara.activities.ExpandedControlsActivity
import com.cylara.activities.MainActivity
import com.cylara.analytics.MParticleGlobalData
import com.cylara.analytics.MParticleKey
import com.cylara.chromecast.CastOptionsProvider
import com.cylara.config.AppValues
import com.cylara.injection.AppModule
import com.cylara.media.MediaTestData
import com.cylara.search.AppIndexer
import com.google.android.gms.common.api.GoogleApiClient
import org.junit.Assert.assertEquals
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
 * Services the program's start runs (jobs 78, 79, 81, 82): the first screen is tracked as a page,
 * the advertising id is read, app indexing connects, and the cast framework gets its options.
 */
@RunWith(RobolectricTestRunner::class)
class ServicesStartTest {
    @get:Rule val data = MediaTestData()

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
    }

    @Test
    fun firstScreenIsTrackedAsAPage() {
        launch()

        val page = AppModule.eventTracker.currentPageName
        assertTrue(page, page.startsWith("${AppValues.analyticsPageAppName}:mobile:"))
    }

    @Test
    fun amazonDeviceAdvertisingIdIsPublishedAndAppIndexingConnects() {
        ShadowBuild.setManufacturer("Amazon")
        val resolver = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver
        Settings.Secure.putString(resolver, "advertising_id", "ad-123")
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1)

        launch()

        assertEquals("ad-123", MParticleGlobalData[MParticleKey.AMAZON_ID.value])
        assertEquals(true, AppModule.adIdHelper.limitAdTracking)
        val indexer = GlobalContext.get().get<AppIndexer>()
        val client = AppIndexer::class.java.getDeclaredField("indexingClient").apply { isAccessible = true }.get(indexer) as GoogleApiClient
        assertTrue(client.isConnected)
    }

    @Test
    fun castOptionsNameTheConfiguredReceiverAndExpandedControls() {
        val activity = launch()

        val options = CastOptionsProvider().getCastOptions(activity)

        assertEquals(activity.getString(R.string.config_app_cast_id), options.receiverApplicationId)
        assertEquals(ExpandedControlsActivity::class.java.name, options.castMediaOptions!!.expandedControllerActivityClassName)
    }
}
