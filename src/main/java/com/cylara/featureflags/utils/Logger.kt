package com.cylara.featureflags.utils

import android.util.Log

/**
 * Log helper of the feature flag library.
 */
object Logger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
