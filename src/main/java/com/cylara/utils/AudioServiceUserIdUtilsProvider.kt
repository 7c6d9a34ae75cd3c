/*
 * Resolves UserIdUtils from the Koin scope of the given ComponentCallbacks on each invoke, passing
 * the optional qualifier and parameters; sharing of instances follows the Koin definition.
 */
package com.cylara.utils

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AudioServiceUserIdUtilsProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<UserIdUtils> {
    override fun invoke(): UserIdUtils {
        return callbacks.getKoinScope().get(UserIdUtils::class, qualifier, parameters)
    }
}
