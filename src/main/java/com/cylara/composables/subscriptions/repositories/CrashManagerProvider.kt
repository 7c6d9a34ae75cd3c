/*
 * Adapts a Koin lookup into a plain function that returns a CrashManager, passing on the optional
 * qualifier and parameters factory.
 */
package com.cylara.composables.subscriptions.repositories

import com.cylara.instrumentation.CrashManager
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Lazily resolves the CrashManager from Koin's root scope.
internal class CrashManagerProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier? = null,
    private val parameters: (() -> ParametersHolder)? = null,
) : () -> CrashManager {
    /**
     * Each call does a new Koin lookup; nothing is cached here.
     */
    override fun invoke(): CrashManager =
        component.getKoin()
            .get(qualifier = qualifier, parameters = parameters)
}
