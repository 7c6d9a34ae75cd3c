/*
 * Reports a non-fatal error to Firebase Crashlytics and mirrors it to NBCLog. Each parameter
 * becomes a Crashlytics log line, the message becomes the "message" custom key, and the throwable
 * is recorded last so the report includes both.
 */
package com.cylara.androidottweb.errors

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cylara.androidottweb.utils.NBCLog

// Wrapper for Crashlytics, for sending crash log to Firebase Crashlytics console
class CrashlyticsObserver {
    private val TAG = "OTTWEB"
    private val MESSAGE = "message"
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
    fun onNonfatalEvent(event: NonfatalEvent) {
        NBCLog.d(TAG, "Logging non-fatal: " + event.t.message, event.t)
        for ((key, value) in event.map) {
            NBCLog.d(TAG, "key $key: $value")
            // Each entry is written as a log-style line, e.g. key url and value x give "D/OTTWEB
            // url: x".
            crashlytics.log("D/$TAG $key: $value")
        }
        crashlytics.setCustomKey(MESSAGE, event.msg)
        NBCLog.d(TAG, MESSAGE + ": " + event.msg)
        // This runs last so the log lines and the custom key set above are attached to this
        // report.
        crashlytics.recordException(event.t)
    }
}
