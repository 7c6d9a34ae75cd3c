package com.cylara.services

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cylara.R
import com.cylara.signal.AgeSignalProvider
import com.cylara.signal.AgeSignalServiceImpl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Age signal (job 81) as the debug settings drive it: with the fake signal on, the stored age group
 * answers the check; only a known upper age under 18 restricts, and an unknown group counts as adult.
 */
@RunWith(RobolectricTestRunner::class)
class AgeSignalTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun restricted(group: String?): Boolean {
        context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).edit()
            .putBoolean(context.getString(R.string.pref_key_fake_age_signal), true)
            .putString(context.getString(R.string.pref_key_age_group), group).commit()
        return runBlocking { AgeSignalServiceImpl(AgeSignalProvider.provides(context)).isAgeRestricted() }
    }

    @Test
    fun childAndTeenGroupsAreRestrictedAdultsAndUnknownGroupsAreNot() {
        assertEquals(true, restricted("CHILD"))
        assertEquals(true, restricted("LATE_ADOLESCENCE"))
        assertEquals(false, restricted("ADULT_UNREPORTED"))
        assertEquals(false, restricted("TODDLER"))
    }
}
