/*
 * Turns lifecycle resume events into calls of a Compose callback, observing the current lifecycle
 * owner while the composable stays in composition.
 */
package com.cylara.composables.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Runs [onResume] each time the composition's lifecycle resumes; with [skipInitialResume] the
 * resume that follows the first composition is left out.
 */
@Composable
fun ObserveLifecycleOnResume(skipInitialResume: Boolean = false, onResume: () -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val currentOnResume by rememberUpdatedState(onResume)
    DisposableEffect(lifecycleOwner) {
        // Kept per run of the effect, so a new lifecycle owner restarts the effect and skips its
        // first resume again.
        var skip = skipInitialResume
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                if (skip) skip = false else currentOnResume()
            }
        }
        // If the lifecycle is already resumed, registering brings the observer up to date by
        // sending ON_RESUME at once, and that is the event skip removes.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}
