package com.cylara.instrumentation

import android.util.Log
import com.cylara.injection.AppModule

/**
 * Provides better logging capabilities than using the raw Log helpers.
 */
object NBCLog {

    /**
     * Determines what level logging we report based on debug mode.
     */
    private val VERBOSITY_LEVEL = if (AppModule.isDebugMode) Log.VERBOSE else Log.WARN

    /**
     * Verbose-level log message.
     */
    fun v(tag: String, verboseMsg: String, t: Throwable? = null) {
        // Only debug builds reach verbose; other builds drop everything below warn, so v, d and i
        // print nothing there.
        if (VERBOSITY_LEVEL <= Log.VERBOSE) Log.v(tag, verboseMsg, t)
    }

    /**
     * Debug-level log message.
     */
    fun d(tag: String, debugMsg: String, t: Throwable? = null) {
        if (VERBOSITY_LEVEL <= Log.DEBUG) Log.d(tag, debugMsg, t)
    }

    /**
     * Info-level log message.
     */
    fun i(tag: String, infoMsg: String, t: Throwable? = null) {
        if (VERBOSITY_LEVEL <= Log.INFO) Log.i(tag, infoMsg, t)
    }

    /**
     * Warn-level log message.
     */
    fun w(tag: String, warnMsg: String, t: Throwable? = null) {
        if (VERBOSITY_LEVEL <= Log.WARN) Log.w(tag, warnMsg, t)
    }

    /**
     * Error log message.
     */
    fun e(tag: String, errorMsg: String, t: Throwable? = null) {
        if (VERBOSITY_LEVEL <= Log.ERROR) Log.e(tag, errorMsg, t)
    }

    /**
     * Debug log for classes whose state is updated based on data.
     *
     * @param tag - class TAG
     * @param data - such as "New data" or "Initial data" or "Data"
     * @param stacktrace - "[class].[method]" will be appended as the updater
     * @param metadata - vararg for items that will rendered one per line
     */
    fun debugWithMetadata(tag: String, data: String, stacktrace: String, vararg metadata: Any?) {
        // The caller passes the "[class].[method]" text without parentheses; "()" is appended
        // here.
        d(tag, "$data updated from $stacktrace()")

        // Null items are dropped, and when none remain no second log line is written.
        metadata.filterNotNull()
            .joinToString("\n") { "     $it" }
            .also { if (it.isNotEmpty()) d(tag, it) }
    }

    /**
     * Use this object for class TAGs and then add/remove tags as needed.
     */
    object Tag {
    }

}
