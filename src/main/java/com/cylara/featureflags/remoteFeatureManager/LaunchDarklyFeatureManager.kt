/*
 * Serves feature flag values from a LaunchDarkly client behind the FeatureManager interface. The
 * constructor builds a context from the user key and app version, starts the client, then takes a
 * one-time snapshot of flag keys, which hasFeature checks. getFeatureValue picks a typed variation
 * call from each feature's fallback type, and initFeatureDebugView shows that value in a
 * preference list. updateCustomData re-identifies the client with mapped attributes, but the
 * snapshot keeps its startup contents.
 */
package com.cylara.featureflags.remoteFeatureManager

import android.app.Application
import android.content.Context

import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceGroup

import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.LDValue
import com.launchdarkly.sdk.LDValueType
import com.launchdarkly.sdk.android.LDClient
import com.launchdarkly.sdk.android.LDConfig
import com.cylara.featureflags.ConfigManager
import com.cylara.featureflags.Feature
import com.cylara.featureflags.FeatureJson
import com.cylara.featureflags.FeatureManager
import com.cylara.featureflags.R
import com.cylara.featureflags.utils.Logger

class LaunchDarklyFeatureManager(
    application: Application,
    key: String?,
    private val user: String,
    private val appVersion: String,
    startWait: Int ):

    FeatureManager {

    /**
     * Only ConfigManager custom-data keys listed here reach LaunchDarkly, each renamed to the
     * attribute on the right: ZIP_CODE becomes zip-code.
     */
    private val customDataKeys = mapOf(
        ConfigManager.CustomData.ZIP_CODE to "zip-code")

    private val client: LDClient
    private val flags: List<String>

    init {

        Logger.d("LDFeatureManager", "LaunchDarklyFeatureManager init with user: $user")

        val ldConfig = LDConfig.Builder(LDConfig.Builder.AutoEnvAttributes.Enabled)
            .mobileKey(key)
            .build()

        // User Context
        val initialContext = LDContext.builder(user).set("app-version", appVersion).build()

        // Waits up to startWait seconds for flag values, so the snapshot taken next holds whatever
        // the client has by then.
        client = LDClient.init(
            application,
            ldConfig,
            initialContext,
            startWait
        )

        flags = updateFlags()
    }

    override fun hasFeature(feature: Feature<*>): Boolean {
        return flags.contains(feature.key)
    }

    override fun getFeatureValue(feature: Feature<*>): Any? {
        // The SDK returns the fallback when it has no value. For example, an Int fallback of 3000
        // goes through intVariation. A JSON fallback is parsed from its toString form, and the
        // result is re-wrapped as a string with the same deserializeType. Any other type, such as
        // Long, throws.
        return when (feature.fallbackState) {
            is String ->
                client.stringVariation(feature.key, feature.fallbackState)
            is Boolean ->
                client.boolVariation(feature.key, feature.fallbackState)
            is Double ->
                client.doubleVariation(feature.key, feature.fallbackState)
            is Int ->
                client.intVariation(feature.key, feature.fallbackState)
            is FeatureJson<*> ->
                FeatureJson(
                    feature.fallbackState.deserializeType,
                    client.jsonValueVariation(
                        feature.key,
                        LDValue.parse(feature.fallbackState.toString())
                    ).toJsonString()
                )
            else ->
                throw UnsupportedOperationException("Unsupported data type")
        }
    }

    /**
     * Initializes the feature debug view.
     *
     * @param context The context.
     * @param preferenceGroup The parent preference group.
     * @param feature The feature.
     */
    override fun initFeatureDebugView(
        context: Context,
        preferenceGroup: PreferenceGroup,
        feature: Feature<*>
    ) {

        // Each call adds a new category holding one row whose summary is the live value, or the
        // no_server_value text when the key is absent from the startup snapshot.
        val category = PreferenceCategory(context)
        category.title = context.getString(R.string.launch_darkly)
        preferenceGroup.addPreference(category)
        val preference = Preference(context)
        preference.summary = if (hasFeature(feature))
            getFeatureValue(feature).toString()
        else
            context.getString(R.string.no_server_value)
        category.addPreference(preference)
    }

    fun updateCustomData(data: Map<*, *>) {
        // Starts a fresh context for the same user, so attributes from earlier calls are dropped
        // unless passed again. An empty map leaves only app-version.
        val contextBuilder = LDContext.builder(user)
        data.entries.forEach {
            val value = it.value
            if (customDataKeys[it.key] != null) {
                if (value is Boolean) {
                    contextBuilder.set(customDataKeys[it.key], value)
                } else if (value is String) {
                    contextBuilder.set(customDataKeys[it.key], value)
                } else if (value is Int) {
                    contextBuilder.set(customDataKeys[it.key], value)
                } else if (value is Double) {
                    contextBuilder.set(customDataKeys[it.key], value)
                }

                // Logs for any mapped key, even when the value was not one of the four handled
                // types and nothing was set.
                Logger.d("LDFeatureManager", "LaunchDarkly custom data updated: ${customDataKeys[it.key]}=$value.")
            }
        }
        val context = contextBuilder
            .set("app-version", appVersion)
            .build()

        client.identify(context)
    }

    private fun updateFlags(): List<String> =
        client.allFlags().mapNotNull {
            // Drops keys whose value is JSON null, so hasFeature returns false for them. flags is
            // set only here, and identify does not recompute it.
            if (it.key == null || it.value.type == LDValueType.NULL) null else it.key
        }.toList()
}
