/*
 * Declares the contract for crash reporting: free-text logs, typed custom key values, a user id,
 * and non-fatal throwables tagged with a context string.
 */
package com.cylara.instrumentation

import com.google.firebase.crashlytics.CustomKeysAndValues

/**
 * Reports crashes, non-fatals, logs and custom keys. Custom keys are [CrashlyticsKey] values.
 */
interface CrashManager {
    fun log(message: String)
    /**
     * The set operators allow index syntax, e.g. crashManager[key] = true, with one overload per
     * value type.
     */
    operator fun set(key: CrashlyticsKey, value: String)
    operator fun set(key: CrashlyticsKey, value: Boolean)
    operator fun set(key: CrashlyticsKey, value: Double)
    operator fun set(key: CrashlyticsKey, value: Float)
    operator fun set(key: CrashlyticsKey, value: Int)
    operator fun set(key: CrashlyticsKey, value: Long)
    fun setCustomKeys(keysAndValues: CustomKeysAndValues)
    fun setUserId(value: String)
    fun reportNonfatalQuietly(t: Throwable, context: String)
    fun reportNonfatal(t: Throwable, context: String)
    /**
     * The lambda has a builder receiver, so callers add keys for this report without creating the
     * builder.
     */
    fun reportNonFatalWithParams(t: Throwable, context: String, init: CustomKeysAndValues.Builder.() -> Unit)
}
