package com.cylara.content

import android.location.Address
import android.location.Geocoder
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.FrontFragment
import com.cylara.fragments.ProfileFragment
import com.cylara.injection.AppModule
import com.cylara.localnews.LocalNewsManager
import com.cylara.media.MediaTestData
import com.cylara.preferences.RadioButtonPreference
import com.cylara.preferences.ZipCodePreference
import com.cylara.utils.UserConfigs
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

/** The device's geocoder, knowing one US zip code (10001). */
@Implements(Geocoder::class)
class ZipGeocoder {
    companion object {
        @JvmStatic @Implementation fun isPresent() = true
    }

    @Implementation
    fun getFromLocationName(name: String, max: Int, listener: Geocoder.GeocodeListener) = listener.onGeocode(
        if (name != "10001") mutableListOf() else mutableListOf(Address(Locale.US).apply {
            countryCode = "US"; postalCode = "10001"; locality = "New York"; adminArea = "NY"
            latitude = 40.75; longitude = -73.99; setAddressLine(0, "New York, NY 10001, USA")
        })
    )
}

/**
 * Local news and weather (jobs 50-52): without a location a front's local module is the
 * "set your location" prompt; a zip code entered there (a malformed one is refused) turns it into
 * the local headlines and weather of that zip code. On the profile tab the zip code is chosen too.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ZipGeocoder::class])
class LocalNewsTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(
        MediaTestData(
            files = mapOf(
                "api/news/local/index.json" to """{"data":[{"type":"localNews","id":"local"}]}""",
                "local/news/10001" to """{"data":[{"type":"localSection","id":"ny","header":"News in New York",
                    "items":[{"type":"story","id":"l1","headline":"Subway line reopens","url":"http://localhost:18080/news/l1"}]}]}""",
                "weather/weather/e/10001" to """{"temperature":"72","description":"Sunny"}"""
            )
        )
    ).around(deviceReady()).around(rule)

    private fun findText(v: View, text: String): TextView? = when {
        v is TextView && v.text?.toString() == text && v.isShown -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }

    private fun <T : View> shown(id: Int): T? = rule.activity.findViewById<T>(id)?.takeIf { it.isShown }

    @Test
    fun zipCodeEnteredInThePromptShowsLocalNewsAndWeather() {
        rule.waitUntil(10_000) { AppModule.modelStore.appConfig.apiUrl != null }
        rule.runOnUiThread { AppModule.eventBus.post(MainActivity.RouteFrontEvent("news/local")) }
        rule.waitUntil(10_000) { rule.activity.supportFragmentManager.fragments.any { it is FrontFragment } }
        rule.waitUntil(10_000) { shown<View>(R.id.use_zipcode_button) != null }
        assertEquals(LocalNewsManager.FomoState.FULL, AppModule.localNewsManager.fomoState)
        rule.runOnUiThread { shown<View>(R.id.use_zipcode_button)!!.performClick() }

        fun submit(zip: String) = rule.runOnUiThread {
            rule.activity.findViewById<EditText>(R.id.local_news_fomo_zip_edit_text).setText(zip)
            rule.activity.findViewById<View>(R.id.ok_button).performClick()
        }
        submit("12a")
        val error = rule.activity.getString(R.string.invalid_zipcode_error)
        rule.waitUntil(10_000) { shown<TextView>(R.id.error_text_label)?.text?.toString() == error }
        assertEquals("", UserConfigs.userZipCode)

        submit("10001")
        rule.waitUntil(10_000) { findText(rule.activity.window.decorView, "Subway line reopens") != null }
        rule.waitUntil(10_000) { shown<TextView>(R.id.tv_weather_current_description)?.text?.toString() == "Sunny" }
        assertTrue(shown<TextView>(R.id.tv_weather_current_temperature)!!.text.startsWith("72"))
        assertEquals("10001", UserConfigs.userZipCode)
        assertEquals(LocalNewsManager.ZipCodeSource.USER, AppModule.localNewsManager.zipCodeSource)
    }

    @Test
    fun profileZipCodeIsLookedUpAndAMalformedOneRefused() {
        rule.waitUntil(10_000) { AppModule.modelStore.appConfig.apiUrl != null }
        rule.runOnUiThread { AppModule.eventBus.post(MainActivity.RouteToProfileEvent) }
        rule.waitUntil(10_000) { rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) is ProfileFragment }
        val profile = rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) as ProfileFragment
        val zip = profile.findPreference<ZipCodePreference>(profile.getString(R.string.pref_key_zipcode))!!
        val noTracking = profile.findPreference<RadioButtonPreference>(profile.getString(R.string.pref_key_no_tracking))!!

        rule.runOnUiThread { assertFalse(zip.callChangeListener("10001")) }
        rule.waitUntil(10_000) { AppModule.localNewsManager.zipCode == "10001" }
        assertEquals(LocalNewsManager.ZipCodeSource.USER, AppModule.localNewsManager.zipCodeSource)
        assertEquals("10001", UserConfigs.userZipCode)

        rule.runOnUiThread { zip.callChangeListener("99999") }
        rule.waitUntil(10_000) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val message = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)?.text.toString()
        assertEquals(profile.getString(R.string.invalid_zipcode_error), message)
        assertEquals("10001", zip.text)

        // an empty zip code without location permission: no location at all, the local module hidden
        rule.runOnUiThread { assertTrue(zip.callChangeListener("")) }
        assertTrue(noTracking.isChecked)
        assertEquals(LocalNewsManager.ModuleState.HIDE, AppModule.localNewsManager.moduleState)
    }
}
