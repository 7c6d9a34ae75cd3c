/*
 * Rebuilds the feature rows of the feature_preferences screen on every resume, one row per feature
 * from the ConfigManager delegate. Each row shows the feature's current value and, when tapped,
 * opens override settings for that key.
 */
package com.cylara.featureflags.ui

import androidx.preference.Preference
import androidx.preference.PreferenceCategory

import com.cylara.featureflags.ConfigManager
import com.cylara.featureflags.Feature
import com.cylara.featureflags.FeatureManagerDelegate
import com.cylara.featureflags.R
import com.cylara.featureflags.utils.Logger

open class FeatureSettingsFragment : FeatureSettingsBaseFragment() {

    override fun onResume() {
        super.onResume()

        // Refresh the feature list in the settings view
        updateFeatureSettingsUI()
    }

    override fun findPreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.feature_preferences, rootKey)
    }

    /**
     * Updates the settings view.
     */
    private fun updateFeatureSettingsUI() {

        // Get the preference category
        val parent = preferenceScreen.findPreference<PreferenceCategory>(
            getString(R.string.pref_key_features_category)
        ) ?: return

        // Clears old rows so repeated resumes do not duplicate them. If the category is missing,
        // the method has already returned.
        parent.removeAll()

        // Create a preference for each feature
        val featureManager: FeatureManagerDelegate = ConfigManager.getFeatureManagerDelegate()
        val features: List<Feature<*>> = featureManager.supportedFeatures

        features.forEach { feature ->
            Preference(parent.context).apply {
                title = feature.title
                key = feature.key
                // getFeatureValue runs twice per feature, once for this log and once for the
                // summary.
                Logger.d("FeatureFlagLibrary", "feature.title :" + featureManager.getFeatureValue(feature))

                // A null value shows as the text null.
                summary = featureManager.getFeatureValue(feature).toString()
                parent.addPreference(this)

                setOnPreferenceClickListener { preference ->
                    ConfigManager.openOverrideSettings(feature.key)
                    // Returning true marks the click as handled.
                    true
                }
            }
        }
    }
}
