/*
 * Composable helpers that use the current density and resources to convert Dp to pixels or sp, cut
 * strings with a localized ellipsis, and bind a ComponentItem to a Lifecycle. All of them must run
 * inside composition, because they read LocalDensity or resources or start a DisposableEffect.
 */
package com.cylara.composables

import androidx.annotation.DimenRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.cylara.R
import com.cylara.adapters.component.ComponentItem

object ComposableUtils {

    /**
     * Converts a [Dp] value to whole pixels using the current density.
     */
    @Composable
    fun dpToPx(dp: Dp): Int = with(LocalDensity.current) {
        dp.roundToPx()
    }

    /**
     * Keeps the first fieldMaxLength characters and adds the ellipsis only when the value is
     * longer. For example, a 12-character value with a limit of 10 becomes its first 10 characters
     * plus the ellipsis, while a 10-character value comes back unchanged.
     */
    @Composable
    fun appendEllipsisBasedOnMaxLength(value: String, fieldMaxLength: Int): String =
        if (value.length > fieldMaxLength)
            value.substring(0, fieldMaxLength) + stringResource(R.string.ellipsis)
        else
            value

    /**
     * Converts a [Dp] value to sp using the current density.
     */
    @Composable
    fun dpToSp(dp: Dp): TextUnit = with(LocalDensity.current) {
        dp.toSp()
    }

    /**
     * Allows to retrieve a sp density from a dimension resource.
     *
     * Example usage: ```
     * val tvSp = dpToSp(R.dimen.tv_size)
     * ```
     */
    @Composable
    fun dpToSp(@DimenRes dimenRes: Int): TextUnit = dpToSp(dimensionResource(dimenRes))


    /**
     * Forwards resume, pause and destroy events of [lifecycle] to [module] and
     * destroys [module] when the effect leaves the composition.
     */
    @Composable
    fun LifecycleComponentDisposable(lifecycle: Lifecycle, module: ComponentItem) = DisposableEffect(lifecycle, module) {
        // The effect is keyed on lifecycle and module, so a new key disposes the old observer
        // before adding a new one. If ON_DESTROY arrives and then disposal runs, destroy is called
        // twice.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> module.resume()
                Lifecycle.Event.ON_PAUSE -> module.pause()
                Lifecycle.Event.ON_DESTROY -> module.destroy()
                else -> {}
            }
        }
        lifecycle.addObserver(observer)
        // Destroys the module before unregistering, so leaving composition ends the module even
        // while the lifecycle is still alive.
        onDispose {
            module.destroy()
            lifecycle.removeObserver(observer)
        }
    }
}
