package com.cylara.featureflags.ui

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.cylara.featureflags.ConfigManager

/**
 * Base of the flag screens: their preferences read and write the local overrides file.
 */
abstract class FeatureSettingsBaseFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceManager.sharedPreferencesName = ConfigManager.OVERRIDES_FILE
        findPreferences(rootKey)
    }

    protected abstract fun findPreferences(rootKey: String?)
}
