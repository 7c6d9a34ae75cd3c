/*
 * The override screen of one flag: each flag source adds its rows (the override switch, the
 * server value), then a row edits the local value in the type of the flag's fallback.
 */
package com.cylara.featureflags.ui

import android.text.InputType
import androidx.core.os.bundleOf
import androidx.preference.EditTextPreference
import androidx.preference.SwitchPreferenceCompat
import com.cylara.featureflags.ConfigManager
import com.cylara.featureflags.R

class FeatureOverrideFragment : FeatureSettingsBaseFragment() {

    override fun findPreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.feature_override_preferences, rootKey)
        val key = requireArguments().getString(ARG_KEY)
        // A missing key, or one that names no supported flag, leaves only the resource's rows on
        // screen.
        val feature = ConfigManager.getFeatureManagerDelegate().supportedFeatures.firstOrNull { it.key == key } ?: return
        val context = preferenceScreen.context
        preferenceScreen.title = feature.title
        // Rows are added in ConfigManager's source order, which init sets to local overrides
        // first.
        ConfigManager.managers.forEach { it.initFeatureDebugView(context, preferenceScreen, feature) }

        val fallback = feature.fallbackState
        // The fallback's type picks the editor: a switch for Boolean, a numeric text field for Int
        // or Double, and plain text otherwise.
        val valuePreference = if (fallback is Boolean) {
            SwitchPreferenceCompat(context).apply {
                title = getString(R.string.enabled)
                setDefaultValue(fallback)
            }
        } else {
            val isNumber = fallback is Int || fallback is Double
            EditTextPreference(context).apply {
                title = getString(if (isNumber) R.string.number_value else R.string.text_value)
                dialogTitle = getString(if (isNumber) R.string.change_number_value else R.string.change_text_value)
                summaryProvider = EditTextPreference.SimpleSummaryProvider.getInstance()
                // Only Double adds the decimal flag, so "2.5" can be typed there while an Int
                // field takes digits only.
                if (isNumber) setOnBindEditTextListener { it.inputType = InputType.TYPE_CLASS_NUMBER or (if (fallback is Double) InputType.TYPE_NUMBER_FLAG_DECIMAL else 0) }
                if (fallback is Int) {
                    // Int flags are stored as ints, so the text is written by hand.
                    isPersistent = false
                    // Not being persistent, the field loads nothing itself, so its text comes from
                    // the int stored under the flag key, or from the fallback.
                    text = this@FeatureOverrideFragment.preferenceManager.sharedPreferences?.getInt(feature.key, fallback)?.toString()
                    // The listener writes the int itself. Text that is not an int, such as "12a"
                    // or an empty field, returns false, which rejects the change and keeps the
                    // stored number.
                    setOnPreferenceChangeListener { _, newValue ->
                        val number = (newValue as String).toIntOrNull() ?: return@setOnPreferenceChangeListener false
                        preferenceManager.sharedPreferences?.edit()?.putInt(feature.key, number)?.apply()
                        true
                    }
                } else {
                    // Other types persist as strings under the flag key, and the default only
                    // shows while nothing is stored.
                    setDefaultValue(fallback?.toString())
                }
            }
        }
        // The key is set before addPreference, because the row reads its stored value and default
        // when attached.
        valuePreference.key = feature.key
        preferenceScreen.addPreference(valuePreference)
    }

    companion object {
        private const val ARG_KEY = "feature_key"

        fun newInstance(key: String) = FeatureOverrideFragment().apply { arguments = bundleOf(ARG_KEY to key) }
    }
}
