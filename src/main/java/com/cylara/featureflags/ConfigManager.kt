package com.cylara.featureflags

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import com.cylara.featureflags.ui.FeatureOverrideFragment
import com.cylara.featureflags.ui.FeatureSettingsFragment
import com.cylara.featureflags.utils.Logger
import com.cylara.features.Features
import com.cylara.featureflags.remoteFeatureManager.LaunchDarklyFeatureManager
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashlyticsKey

/**
 * Serves feature flag values: a local override wins, then the remote flag service, then the
 * flag's fallback. [init] is called once at application start.
 */
object ConfigManager {

    enum class CustomData { ZIP_CODE }

    const val OVERRIDES_FILE = "feature_overrides"

    private var delegate: FeatureManagerDelegate? = null
    private var remote: FeatureManager? = null
    internal var managers: List<FeatureManager> = emptyList()
        private set
    private var settingsHost: Pair<FragmentActivity, Int>? = null

    fun init(preferences: SharedPreferences, features: List<Feature<*>>, remoteFeatureManager: FeatureManager?) {
        remote = remoteFeatureManager
        managers = listOfNotNull(LocalOverrideFeatureManager(preferences), remoteFeatureManager)
        delegate = FeatureManagerDelegate(features, managers)
    }

    /** Shows the flag list in [containerId] of [activity]; a tapped flag opens its override screen there. */
    fun launchSettingsActivity(activity: FragmentActivity, containerId: Int) {
        settingsHost = activity to containerId
        activity.supportFragmentManager.beginTransaction().replace(containerId, FeatureSettingsFragment()).commit()
    }

    fun openOverrideSettings(key: String) {
        val (activity, containerId) = settingsHost ?: return
        activity.supportFragmentManager.beginTransaction()
            .replace(containerId, FeatureOverrideFragment.newInstance(key))
            .addToBackStack(key)
            .commit()
    }

    fun getFeatureManagerDelegate(): FeatureManagerDelegate =
        delegate ?: FeatureManagerDelegate(Features.remoteFeaturesList, emptyList())

    @Suppress("UNCHECKED_CAST")
    fun <T> getFeatureValue(feature: Feature<T>): T = getFeatureManagerDelegate().getFeatureValue(feature) as T

    /**
     * Reads the flag, logs it, and for flags in [Features.loggedFeatures] puts the value on the
     * crash reports.
     */
    fun <T> logAndGetFeatureValue(feature: Feature<T>): T {
        val value = getFeatureValue(feature)
        Logger.d("ConfigManager", "${feature.key} = $value")
        (Features.loggedFeatures[feature.key] as? CrashlyticsKey)?.let {
            AppModule.crashManager[it] = value.toString()
        }
        return value
    }

    fun <T> enabledAndLogAndValue(feature: Feature<T>, disabledValue: T): T {
        val value = logAndGetFeatureValue(feature)
        return if (value != feature.fallbackState) value else disabledValue
    }

    /** The keys of the on/off flags that are on, comma-separated, e.g. "shortsTab,newWatchTab". */
    fun getActiveBooleanFlags(): String =
        getFeatureManagerDelegate().supportedFeatures
            .filter { it.fallbackState is Boolean && getFeatureValue(it) == true }
            .joinToString(",") { it.key }

    fun updateCustomData(data: Map<*, *>) {
        (remote as? LaunchDarklyFeatureManager)?.updateCustomData(data)
    }

    fun overridePreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(OVERRIDES_FILE, Context.MODE_PRIVATE)
}
