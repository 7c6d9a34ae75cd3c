/*
 * Reads a consent string from default shared preferences on every access and derives a format
 * check and the opt-in flag from it; nothing is cached.
 */
package com.cylara.analytics

import androidx.preference.PreferenceManager
import com.cylara.injection.AppModule
import java.util.Locale
import kotlin.text.Regex
import kotlin.text.getOrNull

object CCPAString {
    /**
     * matches needs the whole string, so a valid value is exactly four characters: any first
     * character, then three Y/N characters, as in "1YNN".
     */
    private const val PATTERN = ".[YN][YN][YN]"
    private const val USER_CONSENT_INDEX = 2
    private const val OPT_IN_VALUE = 'N'

    val value: String?
        get() {
            val preferenceManager = PreferenceManager.getDefaultSharedPreferences(AppModule.context)
            return preferenceManager.getString("IABGPP_6_String", null)
        }

    /**
     * The value is uppercased first, so "1ynn" passes; a missing value gives false, and the return
     * inside run exits the getter.
     */
    val isValid: Boolean
        get() = Regex(PATTERN).run {
            value?.uppercase(Locale.US)?.let {
                return matches(it)
            }
            return false
        }

    /**
     * This reads the third character without validating or uppercasing: "1YNY" gives true, "1yny"
     * gives false, and a value shorter than three characters gives false.
     */
    val userOptedIn: Boolean
        get() = value?.getOrNull(USER_CONSENT_INDEX)?.let { it == OPT_IN_VALUE } ?: false
}
