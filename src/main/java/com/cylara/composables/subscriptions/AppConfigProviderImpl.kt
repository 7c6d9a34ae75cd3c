/*
 * Turns the subscription-based config source on ApiManager into a single suspending result. The
 * coroutine resumes with the first config emitted, or logs and resumes with null on an error.
 * Cancellation of the caller unsubscribes and is rethrown, and any other exception becomes null.
 */
package com.cylara.composables.subscriptions

import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.api.ApiManager
import com.cylara.model.structures.Config
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Provides suspending access to the app configuration
 */
class AppConfigProviderImpl(private val apiManager: ApiManager = AppModule.apiManager) : AppConfigProvider {
    override suspend fun awaitConfig(): Config? = runCatching {
        suspendCancellableCoroutine { cont ->
            val subscription = apiManager.configOrWaitForFetch.subscribe(
                { config -> if (cont.isActive) cont.resume(config) },
                { e ->
                    NBCLog.e("SUBSCRIPTIONS", "Error awaiting config in VM: ${e.message}")
                    // The isActive check keeps the continuation from being resumed twice or after
                    // cancellation.
                    if (cont.isActive) cont.resume(null)
                },
            )
            // Without this, a cancelled caller would leave the subscription running.
            cont.invokeOnCancellation { subscription.unsubscribe() }
        }
    }.getOrElse { e -> if (e is CancellationException) throw e else null }
}
