/*
 * Resolves ConnectivityHelper from the Koin scope of the given ComponentCallbacks each time it is
 * invoked, passing the optional qualifier and parameters; the Koin definition decides whether
 * calls share an instance.
 */
package com.cylara.utils

import android.content.ComponentCallbacks
import com.cylara.network.ConnectivityHelper
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AudioServiceConnectivityHelperProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<ConnectivityHelper> {
    override fun invoke(): ConnectivityHelper {
        return callbacks.getKoinScope().get(ConnectivityHelper::class, qualifier, parameters)
    }
}
