package com.cylara.featureflags

/**
 * Answers a flag from the first [FeatureManager] that has it, in order, else its fallback.
 */
class FeatureManagerDelegate(val supportedFeatures: List<Feature<*>>, private val managers: List<FeatureManager>) {

    fun getFeatureValue(feature: Feature<*>): Any? =
        managers.firstOrNull { it.hasFeature(feature) }?.getFeatureValue(feature) ?: feature.fallbackState
}
