/*
 * Runs featureContent only when ConfigManager.logAndGetFeatureValue returns true for the given
 * boolean feature; otherwise nothing runs.
 */
package com.cylara.utils

import com.cylara.featureflags.ConfigManager
import com.cylara.featureflags.Feature
import com.cylara.instrumentation.logAndGetFeatureValue

fun showFeatureIf(feature: Feature<Boolean>, featureContent: () -> Unit) {
    if (ConfigManager.logAndGetFeatureValue(feature))
        featureContent()

}
