package com.cylara.analytics

import com.cylara.config.AppValues
import com.cylara.model.structures.Config
import com.cylara.model.structures.TierPreference
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A utility class for maintaining global state shared between analytics events.
 */
object MParticleGlobalData : KoinComponent {

    /**
     * Values may be null, and a null marks a key that later writes must not override.
     */
    private val map: HashMap<String, String?> = hashMapOf()
    private val tierPreference : TierPreference by inject()

    init {
        map.apply {
            put(MParticleKey.PLATFORM.value, "Android")
            put(MParticleKey.PRODUCT_NAME.value, AppValues.analyticsAppName)

            // The app version is a fixed literal here and is not read from the build.
            put(MParticleKey.APP_VERSION.value, "15.0.1")
        }
    }

    fun getAllNonNull(): Map<String, String> {
        // Null entries are dropped, so a key locked with null never appears in event attributes.
        synchronized(map) { return map.filterNot { null == it.value }.mapValues { it.value as String }.toMap() }
    }

    fun setValueOrOverrideNull(key: MParticleKey, value: String?) {
        synchronized(map) {
            //Set the value unless the key is already present with a null value
            if (!map.containsKey(key.value) || (map.containsKey(key.value) && null != map[key.value]))
                map[key.value] = value
        }
    }

    /**
     * This read is synchronized, like the other accesses to the map.
     */
    operator fun get(key: String) = synchronized(map) { map[key] }

    /*
    Maps the current tier to the FEED_TIER value (prod beta test)
     */
    fun updateFeedTier() {
        // Any tier other than PROD or BETA is reported as TEST.
        val tier = when (tierPreference.currentTier) {
            Config.Tier.PROD->MParticleFeedTier.PROD
            Config.Tier.BETA->MParticleFeedTier.BETA
            else-> MParticleFeedTier.TEST
        }
        setValueOrOverrideNull(MParticleKey.FEED_TIER, tier.value)
    }
}
