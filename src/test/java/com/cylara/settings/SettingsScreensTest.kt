/*
 * Drives the settings screens under Robolectric as a returning, onboarded user; the @Before step
 * stores a saved config and the onboarded flag before anything opens. Tests reach screens through
 * MainActivity routed to the profile tab, or by starting SettingsActivity with a settingType
 * ordinal or with a row's own intent. Checks cover the terms and feedback rows, the privacy dialog
 * storing a consent string, and the debug menu's tier switch and lock. They also cover feature
 * flag overrides that ConfigManager reads back. Looper idling and a polling wait let asynchronous
 * setup finish before rows are looked up.
 */
package com.cylara.settings

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import androidx.test.core.app.ApplicationProvider
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.activities.SettingsActivity
import com.cylara.featureflags.ConfigManager
import com.cylara.featureflags.ui.FeatureOverrideFragment
import com.cylara.features.Features
import com.cylara.fragments.ProfileFragment
import com.cylara.injection.AppModule
import com.cylara.media.MediaTestData
import com.cylara.model.structures.Config
import com.cylara.model.structures.TierPreference
import com.cylara.utils.ActivityStarter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The settings screens and the privacy choices row as the program opens them: the profile tab and SettingsActivity.
 * (AboutSettingsFragment is opened by nothing; the general settings hold its rows.)
 */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    @get:Rule val data = MediaTestData()
    /**
     * A getter, so each use reads the Application of the test that is running.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /** A returning user: the config saved by an earlier run is on disk before the screens read it. */
    @Before fun savedConfig() {
        // Copies the sample config into filesDir as AppConfig.json so the screens find a saved
        // config on start.
        File(app.filesDir, "AppConfig.json").writeText(File("data/main/samplemedia/15.0.1/config.json").readText())
        // commit() writes synchronously, so the flag is stored before any activity starts.
        prefs.edit().putBoolean(app.getString(R.string.pref_key_onboarded), true).commit()
    }

    /**
     * The SharedPreferences that Koin resolves, which the screens read; the debug flag tests write
     * through it.
     */
    private val prefs get() = get<SharedPreferences>(SharedPreferences::class.java)

    /**
     * Polls what() for up to ten seconds of real time, idling the main looper and sleeping 20 ms
     * between tries so other threads can post back; past the deadline check throws
     * IllegalStateException with "timed out".
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** SettingsActivity started with the intent the general settings build for their rows. */
    private fun open(intent: Intent): PreferenceFragmentCompat {
        // setup() moves the activity through create, start and resume, and the idle after it runs
        // fragment work posted meanwhile.
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.settings_content) as PreferenceFragmentCompat
    }

    /**
     * Uses the same intent builder as the general settings rows, so the type travels as its
     * ordinal under settingType.
     */
    private fun open(type: SettingType) =
        open(ActivityStarter.getNewActivityIntent(app, SettingsActivity::class.java, bundleOf("settingType" to type.ordinal)))

    /**
     * Looks up a row by the string behind a key resource; the !! fails the test when the row is
     * absent.
     */
    private fun PreferenceFragmentCompat.row(key: Int) = findPreference<Preference>(getString(key))!!

    /**
     * Data of the next started activity as a string; when none was started, the null-safe chain
     * turns null into the text "null", so callers' assertions fail instead of throwing.
     */
    private fun nextUrl() = shadowOf(app).nextStartedActivity?.data.toString()

    /** The profile tab as the main screen routes to it. */
    private fun profile(): ProfileFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Posting RouteToSettingsEvent on the event bus asks the main screen to switch to the
        // profile tab.
        AppModule.eventBus.post(MainActivity.RouteToSettingsEvent())
        var profile: ProfileFragment? = null
        // Waits until a ProfileFragment exists and its preference screen is inflated, capturing
        // the fragment while checking.
        waitFor { main.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().firstOrNull()?.also { profile = it }?.preferenceScreen != null }
        return profile!!
    }

    @Test
    fun profileTabShowsGeneralSettingsAndOpensTheTermsFromConfig() {
        val screen = profile()
        assertEquals("Terms of service", screen.row(R.string.pref_key_terms_of_service).title)
        // Clears activities started while the main screen set up, so nextUrl sees only the one the
        // click starts.
        shadowOf(app).clearNextStartedActivities()
        screen.row(R.string.pref_key_terms_of_service).performClick()
        // The terms address comes from the saved config written in savedConfig.
        nextUrl().let { assertTrue(it, it.startsWith("http://localhost:18080/terms")) }
    }

    @Test
    fun privacyChoicesRowOpensThePreferenceCenterWhoseSaveStoresTheConsent() {
        val row = profile().row(R.string.pref_key_do_not_sell)
        // the row takes taps once the age check has answered
        waitFor { row.onPreferenceClickListener != null }
        row.performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the dialog's save handler finish writing before the preference is read
        // below.
        shadowOf(Looper.getMainLooper()).idle()
        // the US privacy string that CCPAString reads (AppModule's context is the first test's Application)
        assertEquals("1YNN", PreferenceManager.getDefaultSharedPreferences(app).getString("IABGPP_6_String", null))
    }

    @Test
    fun generalSettingsSendFeedbackToTheConfigAddress() {
        val screen = open(SettingType.GENERAL_SETTINGS)
        // GENERAL_SETTINGS must open GeneralSettingsFragment, whose rows the other tests use.
        assertTrue(screen is GeneralSettingsFragment)
        screen.row(R.string.pref_key_send_feedback).performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the mail intent in EXTRA_INTENT; this typed getParcelableExtra
        // overload exists only from API 33.
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The recipient list comes from the saved config.
        assertEquals(listOf("feedback@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    @Test
    fun debugMenuSwitchesTheFeedTierAndOpensTheDebugScreen() {
        // Setting the debug flag before opening makes the general settings include debug rows such
        // as the feed tier.
        prefs.edit().putBoolean(app.getString(R.string.pref_key_enable_debug), true).commit()
        val screen = open(SettingType.GENERAL_SETTINGS)
        val tier = screen.row(R.string.pref_key_feed_tier)
        assertEquals("Prod", tier.summary)
        tier.performClick()
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // Items are clicked by position, so this relies on the dialog listing tiers in
        // Config.Tier's declaration order.
        shadowOf(dialog).clickOnItem(Config.Tier.BETA.ordinal)
        assertEquals(Config.Tier.BETA, get<TierPreference>(TierPreference::class.java).currentTier)
        // The summary changes at once, without reopening the screen, after TierPreference stores
        // the choice.
        assertEquals("Beta (UAT)", tier.summary)

        // The debug details row carries its own intent, which opens SettingsActivity on the debug
        // screen.
        val debug = open(screen.row(R.string.pref_key_debug_details).intent!!)
        assertTrue(debug is DebugSettingsFragment)
        // With no consent SDK data and no cast session, these rows show their fallback summaries.
        assertEquals("No OneTrust SDK data", debug.row(R.string.pref_key_ccpa_string).summary)
        assertEquals("false", debug.row(R.string.pref_key_cast_connected).summary)
    }

    @Test
    fun debugMenuStaysLockedAfterAWrongPassword() {
        val screen = open(SettingType.GENERAL_SETTINGS)
        // Without the debug flag the tier row is absent, so findPreference returns null.
        assertEquals(null, screen.findPreference<Preference>(app.getString(R.string.pref_key_feed_tier)))
        // Five rounds of alternating taps on the version and build rows bring up the password
        // dialog.
        repeat(5) { screen.row(R.string.pref_key_version).performClick(); screen.row(R.string.pref_key_build).performClick() }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The password field is the first EditText found in the dialog's view tree.
        dialog.window!!.decorView.editTexts().first().setText("wrong")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A wrong password leaves the debug flag unset; the default false also covers a key that
        // was never written.
        assertFalse(prefs.getBoolean(app.getString(R.string.pref_key_enable_debug), false))
    }

    @Test
    fun featureFlagOverrideIsStoredAndReadBackByConfigManager() {
        prefs.edit().putBoolean(app.getString(R.string.pref_key_enable_debug), true).commit()
        // The feature flags row's intent opens the list of flags in a second SettingsActivity.
        val list = open(open(SettingType.GENERAL_SETTINGS).row(R.string.pref_key_feature_flags).intent!!)
        val row = list.findPreference<Preference>(Features.userLogin.key)!!
        // The row summary shows the flag's current value as text.
        assertEquals("false", row.summary)
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Clicking a flag row replaces the settings content with FeatureOverrideFragment in the
        // same activity.
        val override = list.requireActivity().supportFragmentManager.findFragmentById(R.id.settings_content) as FeatureOverrideFragment
        // The switch keyed with the _override suffix turns overriding on; the next switch, keyed
        // by the flag itself, then sets the value to true.
        override.findPreference<SwitchPreferenceCompat>(Features.userLogin.key + "_override")!!.performClick()
        override.findPreference<SwitchPreferenceCompat>(Features.userLogin.key)!!.performClick()
        // ConfigManager returns the stored override rather than the config's false.
        assertEquals(true, ConfigManager.getFeatureValue(Features.userLogin))
    }

    @Test
    fun wholeNumberFlagOverrideShowsItsValue() {
        prefs.edit().putBoolean(app.getString(R.string.pref_key_enable_debug), true).commit()
        val list = open(open(SettingType.GENERAL_SETTINGS).row(R.string.pref_key_feature_flags).intent!!)
        list.findPreference<Preference>(Features.vodBufferMsDebug.key)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val override = list.requireActivity().supportFragmentManager.findFragmentById(R.id.settings_content) as FeatureOverrideFragment
        // A whole-number flag gets a text field that holds its current value as a string.
        assertEquals("3000", override.findPreference<EditTextPreference>(Features.vodBufferMsDebug.key)!!.text)
    }
}

/**
 * Collects every EditText in this view's tree, depth first in child order; an EditText's own
 * children are not searched, and any other non-group view gives an empty list.
 */
private fun android.view.View.editTexts(): List<EditText> =
    if (this is EditText) listOf(this) else (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).editTexts() } } ?: emptyList()
