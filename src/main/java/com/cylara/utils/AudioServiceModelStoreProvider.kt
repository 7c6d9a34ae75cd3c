/*
 * Resolves ModelStore from the Koin scope of the given ComponentCallbacks on each invoke, passing
 * the optional qualifier and parameters; the Koin definition decides whether calls share an
 * instance.
 */
package com.cylara.utils

import android.content.ComponentCallbacks
import com.cylara.model.store.ModelStore
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AudioServiceModelStoreProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<ModelStore> {
    override fun invoke(): ModelStore {
        return callbacks.getKoinScope().get(ModelStore::class, qualifier, parameters)
    }
}
