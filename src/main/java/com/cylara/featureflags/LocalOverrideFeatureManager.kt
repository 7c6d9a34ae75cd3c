/*
 * Serves flag values from local overrides in SharedPreferences. hasFeature checks the override
 * switch and a stored value, and getFeatureValue reads that value in the fallback's type.
 * initFeatureDebugView adds the switch row, keyed by overrideKey.
 */
package com.cylara.featureflags

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreferenceCompat

/**
 * Local overrides set in the feature settings: a flag is overridden while "<key>_override" is on,
 * with its value stored under its key in the type of its fallback.
 */
class LocalOverrideFeatureManager(private val preferences: SharedPreferences) : FeatureManager {

    /**
     * A switched-on override with nothing stored reports false, so another source is asked instead
     * of this one answering with the fallback.
     */
    override fun hasFeature(feature: Feature<*>): Boolean =
        preferences.getBoolean(overrideKey(feature.key), false) && preferences.contains(feature.key)

    /**
     * Double and JSON values are stored as text. Double text that does not parse, such as "1.5x",
     * gives the fallback, as does any fallback type not listed here.
     */
    override fun getFeatureValue(feature: Feature<*>): Any? = when (val fallback = feature.fallbackState) {
        is Boolean -> preferences.getBoolean(feature.key, fallback)
        is Int -> preferences.getInt(feature.key, fallback)
        is Double -> preferences.getString(feature.key, null)?.toDoubleOrNull() ?: fallback
        is String -> preferences.getString(feature.key, fallback)
        is FeatureJson<*> -> preferences.getString(feature.key, null)?.let { FeatureJson(fallback.deserializeType, it) } ?: fallback
        else -> fallback
    }

    override fun initFeatureDebugView(context: Context, preferenceGroup: PreferenceGroup, feature: Feature<*>) {
        // The switch is keyed by overrideKey, the same key hasFeature checks.
        preferenceGroup.addPreference(SwitchPreferenceCompat(context).apply {
            key = overrideKey(feature.key)
            title = context.getString(R.string.enable_override)
        })
    }

    companion object {
        /**
         * For example, "shortsTab" becomes "shortsTab_override".
         */
        fun overrideKey(key: String) = key + "_override"
    }
}
