/*
 * Hands out either the real Play age signals manager or a shared fake, depending on a flag in the
 * "AppConfig" preferences. When the fake is chosen, the stored group name is turned into an
 * AgeSignalGroup, and that group's bounds become the fake's next result before the fake is
 * returned.
 */
package com.cylara.signal

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager
import com.cylara.R

@SuppressLint("StaticFieldLeak")
object AgeSignalProvider {
    /**
     * One fake for the whole process, so a result set through buildNextAgeSignalResult affects
     * every caller that received the fake.
     */
    private val fakeAgeSignalManager = FakeAgeSignalsManager()

    fun provides(context: Context): AgeSignalsManager {
        val prefs = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE)
        val isUseFake = prefs.getBoolean(context.getString(R.string.pref_key_fake_age_signal), false)

        return if (isUseFake) {
            // With the fake flag on but no stored group, this falls back to the real manager
            // rather than a default fake.
            val ageGroupName = prefs.getString(context.getString(R.string.pref_key_age_group), null) ?: return provideDefault(context)
            val ageGroup = ageGroupName.getGroupByName()
            provideFake(ageGroup)
        } else {
            provideDefault(context)
        }
    }

    fun buildNextAgeSignalResult(group: AgeSignalGroup) {
        AgeSignalsResult.builder().apply {
            setUserStatus(0)
            // For ADULT_UNREPORTED the upper bound is Int.MAX_VALUE.
            setAgeUpper(group.upperBound)
            setAgeLower(group.lowerBound)
        }.let {
            fakeAgeSignalManager.setNextAgeSignalsResult(it.build())
        }
    }

    private fun provideFake(group: AgeSignalGroup): AgeSignalsManager {
        buildNextAgeSignalResult(group)
        return fakeAgeSignalManager
    }

    private fun provideDefault(context: Context): AgeSignalsManager {
        return AgeSignalsManagerFactory.create(context.applicationContext)
    }
}

/**
 * Null and unknown names both give ADULT_UNREPORTED, because valueOf throws on a miss. Since
 * valueOf is case-sensitive, "CHILD" gives CHILD while "child" gives ADULT_UNREPORTED.
 */
fun String?.getGroupByName(): AgeSignalGroup {
    return kotlin.runCatching { this?.let { AgeSignalGroup.valueOf(it) } ?: AgeSignalGroup.ADULT_UNREPORTED }.getOrDefault(AgeSignalGroup.ADULT_UNREPORTED)
}
