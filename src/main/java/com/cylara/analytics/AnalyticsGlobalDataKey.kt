/*
 * Names global analytics values, each wrapping the same-named MParticleKey, so its key string is
 * defined in MParticleKey alone.
 */
package com.cylara.analytics

enum class AnalyticsGlobalDataKey(val mParticleKey: MParticleKey) {
    GAID(MParticleKey.GAID),
    AMAZON_ID(MParticleKey.AMAZON_ID),
    ADOBE_MARKETING_CLOUD_ID(MParticleKey.ADOBE_MARKETING_CLOUD_ID),
    AIRSHIP_ID(MParticleKey.AIRSHIP_ID),
    SCREEN_READER(MParticleKey.SCREEN_READER),
    LOCATION_STATUS(MParticleKey.LOCATION_STATUS),
    IDENTITY_AUTH(MParticleKey.IDENTITY_AUTH),
    SUBSCRIPTION_PLAN(MParticleKey.SUBSCRIPTION_PLAN),
    BEDROCK_ID(MParticleKey.BEDROCK_ID),
}
