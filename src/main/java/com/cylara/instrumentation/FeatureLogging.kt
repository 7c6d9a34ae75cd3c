package com.cylara.instrumentation

import com.cylara.featureflags.ConfigManager
import com.cylara.featureflags.Feature

/**
 * Reads a flag through [configManager] and logs the value read.
 */
fun <T> logAndGetFeatureValue(configManager: ConfigManager, feature: Feature<T>): T =
    configManager.logAndGetFeatureValue(feature)

/**
 * The flag's value when it differs from [disabledValue], else [disabledValue]; the read is logged.
 */
fun <T> enabledAndLogAndValue(configManager: ConfigManager, feature: Feature<T>, disabledValue: T): T =
    configManager.enabledAndLogAndValue(feature, disabledValue)
