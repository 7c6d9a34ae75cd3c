/*
 * Wraps an exception, optional parameters and a message into a NonfatalEvent and passes it to one
 * shared CrashlyticsObserver.
 */
package com.cylara.androidottweb.errors

// Centralized reporter for non-fatal errors
object ErrorReporter {
    private val crashlyticsObserver = CrashlyticsObserver()

    fun reportNonfatal(t: Exception, params: Map<Any, Any> = emptyMap(), msg: String = "") {
        crashlyticsObserver.onNonfatalEvent(NonfatalEvent(t, params, msg))
    }
}
