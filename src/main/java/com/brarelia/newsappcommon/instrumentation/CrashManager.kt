/*
 * Contract for crash reporting: registration, integer custom keys and non-fatal error reports.
 */
package com.brarelia.newsappcommon.instrumentation

interface CrashManager {
    fun register()
    fun set(key: String, value: Int)
    fun reportNonfatal(t: Throwable, context: String)
}
