/*
 * Resolves Resources from the Koin root scope, not a component scope, on every invoke, passing the
 * optional qualifier and parameters; the component serves only to reach the Koin instance.
 */
package com.cylara.utils

import android.content.res.Resources
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DateUtilsResourcesProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<Resources> {
    override fun invoke(): Resources {
        return component.getKoin().scopeRegistry.rootScope.get(
                Resources::class, qualifier, parameters)
    }
}
