/*
 * Reads the IAB Global Privacy Platform strings the consent SDK stores in default shared
 * preferences on every access; nothing is cached.
 */
package com.cylara.analytics

import androidx.preference.PreferenceManager
import com.cylara.injection.AppModule

object Privacy {
    private val preferences
        get() = PreferenceManager.getDefaultSharedPreferences(AppModule.context)

    val gpp: String?
        get() = preferences.getString("IABGPP_HDR_GppString", null)

    val gppSid: String?
        get() = preferences.getString("IABGPP_GppSID", null)
}
