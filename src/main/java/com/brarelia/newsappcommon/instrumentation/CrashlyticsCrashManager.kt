/*
 * Sends non-fatal errors and custom keys to Crashlytics. reportNonfatal logs the error locally,
 * drops it if its exact class is listed in ignoreErrorClasses, sets a context key, runs it through
 * transformException, and logs the result to Crashlytics. The set operators accept string or int
 * values, and register writes one fixed build key.
 */
package com.brarelia.newsappcommon.instrumentation

import com.crashlytics.android.Crashlytics
import com.brarelia.newsappcommon.model.api.ApiManager
import java.net.ConnectException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import rx.exceptions.OnErrorThrowable

class CrashlyticsCrashManager : CrashManager {
    /**
     * Carries another throwable's stack trace under its own message, so the root cause's frames
     * show up in the report as a cause.
     */
    private class RootCauseTraceThrowable internal constructor(rootCause: Throwable) :
        Throwable("Root-cauase stacktrace") {
        init {
            stackTrace = rootCause.stackTrace
        }
    }

    /**
     * Matched by exact class in reportNonfatal, so a subclass of one of these types is still
     * reported.
     */
    private val ignoreErrorClasses = setOf<Class<out Throwable>>(
        IgnoredException::class.java,
        InterruptedException::class.java,
        UnknownHostException::class.java,
        SocketTimeoutException::class.java,
        ConnectException::class.java,
        SocketException::class.java,
        ProtocolException::class.java,
        ApiManager.ApiJsonParseException::class.java,
        ApiManager.FeedGoneException::class.java,
        ApiManager.EmptyResponseException::class.java,
        ApiManager.HttpNotOkException::class.java,
        ApiManager.NoNewDataException::class.java
    )

    override fun register() {
        set("GIT_SHA", "2fe05949")
    }

    /**
     * If the cause of the given throwable is an RxJava OnNextValue, attaches to it a throwable
     * carrying the stack trace of the throwable being inspected. Returns the given throwable.
     */
    private fun transformException(t: Throwable): Throwable {
        var lastCause: Throwable? = t
        // Only t's direct cause is checked. If that cause is not an OnNextValue, the loop sets
        // lastCause to it and ends. If it is, t's own stack trace is attached as that cause's
        // cause. initCause throws when a cause is already set, and reportNonfatal catches that.
        while (lastCause != null && t.cause != lastCause) {
            if (t.cause !is OnErrorThrowable.OnNextValue) {
                lastCause = t.cause
                continue
            }
            // Get the root case, and copy the stack trace into a new throwable
            val cause = t.cause
            cause!!.initCause(RootCauseTraceThrowable(lastCause))
            break
        }
        return t
    }

    operator fun set(key: String, value: String) {
        Crashlytics.setString(key, value)
    }

    override operator fun set(key: String, value: Int) {
        Crashlytics.setInt(key, value)
    }

    override fun reportNonfatal(t: Throwable, context: String) {
        reportNonfatal(t, context, true)
    }

    private fun reportNonfatal(t: Throwable, context: String, log: Boolean) {
        // Local logging happens before the ignore check, so ignored errors still reach the log.
        if (log) {
            NBCLog.d(TAG, "Logging non-fatal: " + t.message)
            t.printStackTrace()
        }
        if (t.javaClass in ignoreErrorClasses) {
            NBCLog.d(TAG, "Not reporting error because it's in the ignore list")
            return
        }
        set("context", context)
        var toLog: Throwable = t
        // If the transform throws, the untransformed t is reported instead.
        try {
            toLog = transformException(t)
        } catch (e: Exception) {
            NBCLog.d(TAG, "Crashed on transform", e)
        }

        Crashlytics.logException(toLog)
    }

    companion object {
        private val TAG = "CrashManager"
    }
}
