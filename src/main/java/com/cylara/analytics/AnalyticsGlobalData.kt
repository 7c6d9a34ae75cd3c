package com.cylara.analytics

/**
 * Global analytics values, kept under their mParticle key in [MParticleGlobalData].
 */
object AnalyticsGlobalData {
    fun setValue(key: AnalyticsGlobalDataKey, value: String?) {
        MParticleGlobalData.setValueOrOverrideNull(key.mParticleKey, value)
    }
}
