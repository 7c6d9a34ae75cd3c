/*
 * Runs the main activity under Robolectric with local-news, local-section and weather files served
 * and the geocoder shadowed, checking how the local-news manager turns a zip code or a device
 * location into local content. Before each launch the chain clears the user zip code, turns device
 * location off and resets the prompt state to FULL, so every test begins at the location prompt.
 * Tests either route to the news/local front and drive the prompt's buttons, or open the profile
 * tab and act on its zip-code and device-location preferences. They then poll the shared manager
 * and UserConfigs for the zip code and its source. Permission results are fed back by hand through
 * onRequestPermissionsResult, using the last request the activity's shadow recorded.
 */
package com.cylara.content

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.FrontFragment
import com.cylara.fragments.ProfileFragment
import com.cylara.injection.AppModule
import com.cylara.localnews.LocalNewsManager
import com.cylara.localnews.LocalNewsManagerImpl
import com.cylara.localnews.LocationState
import com.cylara.media.MediaTestData
import com.cylara.media.advanceUntil
import com.cylara.media.openTab
import com.cylara.preferences.RadioButtonPreference
import com.cylara.preferences.ZipCodePreference
import com.cylara.utils.UserConfigs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.ZipGeocoder

/**
 * Local news and weather: without a location a front's local module is the
 * "set your location" prompt; a zip code entered there (a malformed one is refused) turns it into
 * the local headlines and weather of that zip code. On the profile tab a zip code is
 * looked up and stored as the user's, or device location is asked for and the device's place looked up.
 * The prompt is shown in full for the first sessions of the app, then collapsed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ZipGeocoder::class])
class LocalNewsTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Keys follow the app's request paths: the local front holds one localNews module, and zip
     * 10001 has one section with one story and a weather reading of 72 and Sunny.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(
        MediaTestData(
            files = mapOf(
                "api/news/local/index.json" to """{"data":[{"type":"localNews","id":"local"}]}""",
                "local/news/10001" to """{"data":[{"type":"localSection","id":"ny","header":"News in New York",
                    "items":[{"type":"story","id":"l1","headline":"Subway line reopens","url":"http://localhost:18080/news/l1"}]}]}""",
                "weather/weather/e/10001" to """{"temperature":"72","description":"Sunny"}"""
            )
        )
    ).around(deviceReady()).around(object : ExternalResource() {
        // a device without a location yet: no zip code, device location off, the prompt not yet seen
        override fun before() {
            UserConfigs.setUserZipCode("")
            UserConfigs.setDeviceLocationEnabled(false)
            // FULL is the state the first test asserts before any tap and the state the
            // session-count test counts from.
            AppModule.localNewsManager.resetLocalNewsFomoState(LocalNewsManager.FomoState.FULL)
        }
    }).around(rule)

    /**
     * Returns the view only when it and all its ancestors are visible, so a view that is still in
     * the tree but hidden reads as null.
     */
    private fun <T : View> shown(id: Int): T? = rule.activity.findViewById<T>(id)?.takeIf { it.isShown }

    /**
     * Routes by posting a front event for news/local on the UI thread instead of tapping a tab,
     * then waits for any FrontFragment to be added.
     */
    private fun openLocalFront() {
        rule.waitUntil(10_000) { AppModule.modelStore.appConfig.apiUrl != null }
        rule.runOnUiThread { AppModule.eventBus.post(MainActivity.RouteFrontEvent("news/local")) }
        rule.waitUntil(10_000) { rule.activity.supportFragmentManager.fragments.any { it is FrontFragment } }
    }

    /**
     * The cast fails the test if the main container holds anything other than the profile screen
     * after the tab opens.
     */
    private fun openProfile(): ProfileFragment {
        openTab<ProfileFragment>(rule, R.id.bottom_nav_profile)
        return rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) as ProfileFragment
    }

    @Test
    fun zipCodeEnteredInThePromptShowsLocalNewsAndWeather() {
        openLocalFront()
        rule.waitUntil(10_000) { shown<View>(R.id.use_zipcode_button) != null }
        assertEquals(LocalNewsManager.FomoState.FULL, AppModule.localNewsManager.fomoState)
        rule.runOnUiThread { shown<View>(R.id.use_zipcode_button)!!.performClick() }

        // Fills the prompt's zip field and presses OK, both on the UI thread so the view reacts as
        // it would to a user.
        fun submit(zip: String) = rule.runOnUiThread {
            rule.activity.findViewById<EditText>(R.id.local_news_fomo_zip_edit_text).setText(zip)
            rule.activity.findViewById<View>(R.id.ok_button).performClick()
        }
        // A code with a letter is refused: the error label must show the invalid-zip string and
        // the stored zip code must stay empty.
        submit("12a")
        val error = rule.activity.getString(R.string.invalid_zipcode_error)
        rule.waitUntil(10_000) { shown<TextView>(R.id.error_text_label)?.text?.toString() == error }
        assertEquals("", UserConfigs.userZipCode)

        // A valid code replaces the prompt with the served section and weather; the temperature is
        // checked with startsWith, so any text after 72 is allowed.
        submit("10001")
        rule.waitUntil(10_000) { findText(rule.activity.window.decorView, "Subway line reopens") != null }
        rule.waitUntil(10_000) { shown<TextView>(R.id.tv_weather_current_description)?.text?.toString() == "Sunny" }
        assertTrue(shown<TextView>(R.id.tv_weather_current_temperature)!!.text.startsWith("72"))
        assertEquals("10001", UserConfigs.userZipCode)
        // A code typed into the prompt is recorded with the USER source.
        assertEquals(LocalNewsManager.ZipCodeSource.USER, AppModule.localNewsManager.zipCodeSource)
    }

    @Test
    fun profileZipCodeIsLookedUpAndStored() {
        val profile = openProfile()
        val zip = profile.findPreference<ZipCodePreference>(profile.getString(R.string.pref_key_zipcode))!!

        // callChangeListener returning false means the preference does not store the value itself;
        // the code must still reach the manager through the lookup, and the preference's text must
        // read 10001 afterwards.
        rule.runOnUiThread { assertFalse(zip.callChangeListener("10001")) }
        advanceUntil { AppModule.localNewsManager.zipCode == "10001" }
        assertEquals(LocalNewsManager.ZipCodeSource.USER, AppModule.localNewsManager.zipCodeSource)
        assertEquals("10001", zip.text)
    }

    /** The Application the local-news manager was made with: it is made once a process, so in a test JVM maybe an earlier test's. */
    private val managerApp get() = LocalNewsManagerImpl::class.java.getDeclaredField("nbcApplication\$delegate")
        .apply { isAccessible = true }.let { (it.get(AppModule.localNewsManager) as Lazy<*>).value as Application }

    @Test
    fun deviceLocationIsAskedForAndItsZipCodeUsed() {
        val profile = openProfile()
        val device = profile.findPreference<RadioButtonPreference>(profile.getString(R.string.pref_key_device_location))!!
        // The location is set on the LocationManager of the application the manager was built
        // with, which may be an earlier test's, so that the manager is the one that sees it; the
        // test expects the shadowed geocoder to give 10001 for these coordinates.
        shadowOf(managerApp.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.FUSED_PROVIDER,
            Location(LocationManager.FUSED_PROVIDER).apply { latitude = 40.75; longitude = -73.99 })

        // The click must request only the coarse location permission and leave the preference
        // unchecked until the grant arrives.
        rule.runOnUiThread { device.performClick() }
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())
        assertFalse(device.isChecked)
        // The grant goes to the manager's application, and the result is then delivered by hand
        // with the recorded request code and permissions, since Robolectric does not answer
        // permission requests by itself.
        shadowOf(managerApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        rule.runOnUiThread {
            rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        // A code found from the device location is recorded with the LOCATION source, and only
        // then is the preference checked.
        advanceUntil { AppModule.localNewsManager.zipCode == "10001" }
        assertEquals(LocalNewsManager.ZipCodeSource.LOCATION, AppModule.localNewsManager.zipCodeSource)
        assertTrue(device.isChecked)
    }

    /** A location permission granted from the settings hears GRANTED alone, not DENIED after it. */
    @Test
    fun grantedLocationIsReportedOnceAsGranted() {
        // Only the config is waited for; no front or profile screen is opened.
        rule.waitUntil(10_000) { AppModule.modelStore.appConfig.apiUrl != null }
        val heard = mutableListOf<LocationState>()
        rule.runOnUiThread {
            // Every location state the callback reports is collected, so a second report such as
            // DENIED would show up in the list.
            AppModule.localNewsManager.requestPermission(rule.activity, LocalNewsManager.LocationRequestCode.SETTINGS) { heard += it }
        }
        val request = shadowOf(rule.activity).lastRequestedPermission
        shadowOf(managerApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        rule.runOnUiThread {
            rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        assertEquals(listOf(LocationState.GRANTED), heard)
    }

    @Test
    fun promptCountsAppSessionsAndCollapsesAfterTheLast() {
        rule.waitUntil(10_000) { AppModule.modelStore.appConfig.apiUrl != null }
        val manager = AppModule.localNewsManager
        // The launch of the activity has already counted one view of the prompt.
        assertEquals(1, manager.fomoViewCount)
        val max = rule.activity.resources.getInteger(R.integer.local_news_fomo_max_session_count)
        // Each move back to CREATED and then to RESUMED counts as a new session; after the launch
        // and max such cycles the prompt is still FULL.
        repeat(max) { rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED) }
        assertEquals(LocalNewsManager.FomoState.FULL, manager.fomoState)
        // One more cycle collapses the prompt, and the view count then reads max + 1.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        assertEquals(LocalNewsManager.FomoState.COLLAPSED, manager.fomoState)
        assertEquals(max + 1, manager.fomoViewCount)

        openLocalFront()
        // The local front then shows the collapsed title and not the full prompt's zip-code
        // button.
        rule.waitUntil(10_000) { shown<View>(R.id.local_fomo_collapsed_title_label) != null }
        assertEquals(null, shown<View>(R.id.use_zipcode_button))
    }

    @Test
    fun locationDeniedForGoodInThePromptCollapsesIt() {
        openLocalFront()
        rule.waitUntil(10_000) { shown<View>(R.id.use_device_location_button) != null }
        // The device-location button asks for permission; the recorded request is answered with
        // DENIED.
        rule.runOnUiThread { shown<View>(R.id.use_device_location_button)!!.performClick() }
        val request = shadowOf(rule.activity).lastRequestedPermission
        rule.runOnUiThread {
            rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        // The state is COLLAPSED as soon as the denial is delivered, before the looper is
        // advanced, while the collapsed title appears only after advancing.
        assertEquals(LocalNewsManager.FomoState.COLLAPSED, AppModule.localNewsManager.fomoState)
        advanceUntil { shown<View>(R.id.local_fomo_collapsed_title_label) != null }
    }
}
