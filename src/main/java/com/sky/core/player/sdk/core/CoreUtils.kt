/*
 * Wires remote configuration into the app lifecycle. It first fetches and caches the
 * configuration. It then removes every observer held in RemoteConfigLifecycleObserverRegister.
 * Only when remoteConfigSettings is set does it add a freshly injected tagged observer and record
 * it, so a later call can remove it again.
 */
package com.sky.core.player.sdk.core

import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.di.CoreInjector
import com.sky.core.player.sdk.remoteconfiguration.ConfigurationCache
import com.sky.core.player.sdk.remoteconfiguration.RemoteConfigLifecycleObserverRegister

import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Add lifecycle observers to lifecycle using remote config settings
 */
internal fun configureForRemoteConfiguration(coreInjector: CoreInjector) {

    coreInjector.direct.instance<ConfigurationCache>().fetchAndCacheConfiguration()

    val lifecycle = coreInjector.direct.instance<LifecycleOwner>().lifecycle

    // The do-while pops once even when the register is empty, which is why a null pop is skipped.
    // Draining the register keeps repeated calls from stacking observers.
    do {
        val observer: LifecycleEventObserver? = RemoteConfigLifecycleObserverRegister.pop()
        if (observer != null) {
            lifecycle.removeObserver(observer)
        }
    } while (RemoteConfigLifecycleObserverRegister.isNotEmpty())

    if (coreInjector.direct.instance<Configuration>().remoteConfigSettings != null) {
        val newObserver = coreInjector.direct.instance<LifecycleEventObserver>(tag = "REMOTE_CONFIG_LIFECYCLE_OBSERVER")
        lifecycle.addObserver(newObserver)

        RemoteConfigLifecycleObserverRegister.add(newObserver)
    }
}
/**
 * Casts a DIAware to CoreInjector, or throws IllegalStateException naming the actual class.
 */
internal fun DIAware.getCoreInjectorOrThrow(): CoreInjector {
    if (this !is CoreInjector) throw IllegalStateException(
        "CoreInjector instance expected, but ${this::class.java.name} found",
    )
    return this
}
