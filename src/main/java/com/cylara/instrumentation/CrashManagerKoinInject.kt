package com.cylara.instrumentation

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Use this object for instantiating the CrashManager when injection is required.
 *
 * Usage:
 * ```
 * // for Java
 * CrashManagerKoinInject.INSTANCE.getCrashManager().log("Java test log")
 *
 * // for Kotlin
 * CrashManagerKoinInject.crashManager.log("Kotlin test log")
 * ```
 */
object CrashManagerKoinInject : KoinComponent {

    /**
     * Resolved lazily on first access, so Koin must be started before anything reads this
     * property.
     */
    val crashManager: CrashManager by inject()

}
