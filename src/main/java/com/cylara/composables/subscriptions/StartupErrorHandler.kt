/*
 * Handles a failure during startup by logging it and updating the state to show an error, with
 * user-data loading stopped and initialization marked done. Any BedrockException is also emitted
 * on the view model's separate exception flow, while other errors are reflected only in the log
 * and the state.
 */
package com.cylara.composables.subscriptions

import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.cylara.instrumentation.NBCLog
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class StartupErrorHandler(private val viewModel: SubscriptionViewModel) {
    suspend fun invoke(collector: FlowCollector<Any?>, error: Throwable) {
        NBCLog.e("SUBSCRIPTIONS", "Error in startup()", error)
        // The update applies the copy against the latest state value, so every field other than
        // these three keeps its current value.
        viewModel._state.update {
            it.copy(
                error = true,
                isLoadingUserData = false,
                isInitialized = true
            )
        }
        // Bedrock failures are forwarded so the UI can react to them specifically
        if (error is BedrockException) {
            viewModel._bedrockException.emit(error)
        }
    }
}
