/*
 * Supplies the pause-or-dispose result for a lifecycle resume/pause effect, so the effect has a
 * handler that runs on pause or disposal.
 */
package com.cylara.composables.accounts

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

class DeleteAccountPauseEffect(private val scope: LifecycleResumePauseEffectScope) :
    LifecyclePauseOrDisposeEffectResult {
    // Nothing to undo on pause or dispose.
    override fun runPauseOrOnDisposeEffect() {}
}
