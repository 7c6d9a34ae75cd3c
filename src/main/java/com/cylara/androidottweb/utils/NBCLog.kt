package com.cylara.androidottweb.utils

import android.util.Log
import com.cylara.androidottweb.BuildConfig

/**
 * Logging for the web shell: verbose and debug lines only in debug builds.
 */
object NBCLog {

    private val VERBOSITY_LEVEL = if (BuildConfig.DEBUG) Log.VERBOSE else Log.WARN

    fun v(tag: String, verboseMsg: String, t: Throwable? = null) {
        if (VERBOSITY_LEVEL <= Log.VERBOSE) Log.v(tag, verboseMsg, t)
    }

    fun d(tag: String, debugMsg: String, t: Throwable? = null) {
        if (VERBOSITY_LEVEL <= Log.DEBUG) Log.d(tag, debugMsg, t)
    }
}
