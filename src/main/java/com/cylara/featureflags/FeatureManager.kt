package com.cylara.featureflags

import android.content.Context
import androidx.preference.PreferenceGroup

/**
 * A source of flag values (remote service, local overrides).
 */
interface FeatureManager {
    fun hasFeature(feature: Feature<*>): Boolean
    fun getFeatureValue(feature: Feature<*>): Any?
    fun initFeatureDebugView(context: Context, preferenceGroup: PreferenceGroup, feature: Feature<*>)
}
