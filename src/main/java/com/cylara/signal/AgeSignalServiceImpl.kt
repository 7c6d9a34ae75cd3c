/*
 * Reports whether the user counts as under 18 by asking an AgeSignalsManager and checking the
 * upper age bound. The callback form puts task listeners on the given executor, and the suspend
 * form wraps it in a cancellable coroutine. A failure, a null result or a missing upper bound
 * gives false.
 */
package com.cylara.signal

import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsRequest
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class AgeSignalServiceImpl(
    private val ageSignalManager: AgeSignalsManager,
    private val executor: Executor = Executor { it.run() }
) : AgeSignalService {
    override fun isAgeRestricted(onCancelled: () -> Unit, callback: (Boolean) -> Unit) {
        ageSignalManager.checkAgeSignals(AgeSignalsRequest.builder().build())
            .addOnCanceledListener(executor, onCancelled)
            .addOnFailureListener(executor) { callback.invoke(false) }
            .addOnSuccessListener(executor) {
                if (it == null) callback.invoke(false)
                else it.ageUpper()?.let { ageUpper -> callback.invoke(ageUpper < 18) } ?: callback(false)
            }
    }

    override suspend fun isAgeRestricted(): Boolean = suspendCancellableCoroutine { continuation ->
        isAgeRestricted(
            onCancelled = { continuation.cancel() },
            callback = {
                if (continuation.isActive) {
                    continuation.resume(it)
                }
            }
        )
    }

    companion object
}
