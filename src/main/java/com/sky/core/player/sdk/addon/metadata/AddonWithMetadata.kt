package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AdvertisingConfigAddon
import com.sky.core.player.addon.common.PrefetchConfigAddon
import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.ads.AdListener
import com.sky.core.player.addon.common.session.PrefetchStage

/**
 * Abstract class that can be used to create an addon with metadata.
 * It requires a type variable [M] that represents the metadata type, and [A] that extends [AddonMetadataAdapter].
 *
 * @param M the type of the metadata that the addon expects
 * @param A the type of the metadata adapter
 * @property metadata the metadata that the addon expects
 */
public abstract class AddonWithMetadata<M : Any, A : AddonMetadataAdapter<out M>>(
    private val adapter: AddonMetadataAdapter<*>,
) : Addon, AdListener, AdvertisingConfigAddon, PrefetchConfigAddon {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so nothing
     * may touch it until a value of type M has been set. The class itself never assigns it.
     */
    public lateinit var metadata: M

    /**
     * Returns the constructor adapter typed as AddonMetadataAdapter<*>, not as A, so callers get
     * no compile-time link to M.
     */
    public fun getAdapter(): AddonMetadataAdapter<*> = adapter

    /**
     * Default is a no-op so subclasses override only the config callbacks they need.
     */
    override fun updateAdvertisingConfiguration(
        strategy: AdvertisingStrategy,
        ssaiConfiguration: SSAIConfiguration?,
    ) {
        // Implement if the addon requires advertising configuration updates
    }

    override fun updatePrefetchStage(prefetchStage: PrefetchStage) {
        // Implement if the addon requires prefetch stage updates
    }
}
