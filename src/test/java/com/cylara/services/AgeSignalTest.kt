/*
 * Tests age restriction through the debug fake age signal. fakeGroup turns the fake signal on and
 * stores an age group in the AppConfig preferences; restricted then builds a new
 * AgeSignalServiceImpl over AgeSignalProvider.provides and runs its suspending check with
 * runBlocking. The settings case stores a child group, opens SettingsActivity on the general
 * settings screen and expects the do-not-sell preference to be hidden. The groups case walks four
 * groups through the same check, one after another, each overwriting the last.
 */
package com.cylara.services

import android.content.Context
import android.os.Looper
import androidx.core.os.bundleOf
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.test.core.app.ApplicationProvider
import com.cylara.R
import com.cylara.activities.SettingsActivity
import com.cylara.media.MediaTestData
import com.cylara.settings.SettingType
import com.cylara.signal.AgeSignalProvider
import com.cylara.signal.AgeSignalServiceImpl
import com.cylara.utils.ActivityStarter
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Age signal as the debug settings drive it: with the fake signal on, the stored age group
 * answers the check; only a known upper age under 18 restricts, and an unknown group counts as adult.
 * The general settings hide the privacy choices from a restricted user.
 */
@RunWith(RobolectricTestRunner::class)
class AgeSignalTest {
    @get:Rule val data = MediaTestData()
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * commit writes synchronously, so the values are in place before the check or the activity
     * reads them; a null group removes the stored key.
     */
    private fun fakeGroup(group: String?) = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).edit()
        .putBoolean(context.getString(R.string.pref_key_fake_age_signal), true)
        .putString(context.getString(R.string.pref_key_age_group), group).commit()

    /**
     * A new service per call, so each group is checked on its own.
     */
    private fun restricted(group: String?): Boolean {
        fakeGroup(group)
        return runBlocking { AgeSignalServiceImpl(AgeSignalProvider.provides(context)).isAgeRestricted() }
    }

    @Test
    fun generalSettingsHideThePrivacyChoicesFromAChild() {
        fakeGroup("CHILD")
        // The screen is chosen by the enum's ordinal under settingType.
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, ActivityStarter.getNewActivityIntent(context,
            SettingsActivity::class.java, bundleOf("settingType" to SettingType.GENERAL_SETTINGS.ordinal))).setup().get()
        // One simulated second on the main looper lets the settings fragment attach and bind its
        // preferences before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val screen = activity.supportFragmentManager.findFragmentById(R.id.settings_content) as PreferenceFragmentCompat
        assertFalse(screen.findPreference<Preference>(context.getString(R.string.pref_key_do_not_sell))!!.isVisible)
    }

    @Test
    fun childAndTeenGroupsAreRestrictedAdultsAndUnknownGroupsAreNot() {
        // Expected: CHILD and LATE_ADOLESCENCE restrict; ADULT_UNREPORTED and TODDLER do not.
        assertEquals(true, restricted("CHILD"))
        assertEquals(true, restricted("LATE_ADOLESCENCE"))
        assertEquals(false, restricted("ADULT_UNREPORTED"))
        assertEquals(false, restricted("TODDLER"))
    }
}
