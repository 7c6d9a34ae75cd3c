/*
 * Supplies a CoroutineDispatcher as a zero-argument function by looking it up in the given
 * component's Koin container each time it is invoked.
 */
package com.cylara.composables.accounts

import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CoroutineDispatcherProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<CoroutineDispatcher> {

    override fun invoke(): CoroutineDispatcher {
        // A null qualifier or null parameters are passed unchanged to the Koin lookup.
        return component.getKoin()
            .get(qualifier, parameters)
    }
}
