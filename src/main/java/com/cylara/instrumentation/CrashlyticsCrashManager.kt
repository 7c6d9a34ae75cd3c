/*
 * Forwards logs, custom keys, the user id and non-fatal reports to Crashlytics when an instance
 * exists, and drops them silently otherwise, except that reportNonfatal always writes to NBCLog
 * first. reportNonFatalWithParams sets its keys before reporting, so they are attached to that
 * report.
 */
package com.cylara.instrumentation

import com.cylara.injection.AppModule
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * [CrashManager] backed by Firebase Crashlytics, taken on first use. Without a configured
 * Firebase app (no google-services values in the build) reports are only logged.
 */
class CrashlyticsCrashManager : CrashManager {

    /**
     * The check runs once: a Firebase app set up after the first access still leaves this null for
     * the life of the object.
     */
    private val crashlytics: FirebaseCrashlytics? by lazy {
        if (FirebaseApp.getApps(AppModule.context).isEmpty()) null else FirebaseCrashlytics.getInstance()
    }

    override fun log(message: String) { crashlytics?.log(message) }
    override fun set(key: CrashlyticsKey, value: String) { crashlytics?.setCustomKey(key.key, value) }
    override fun set(key: CrashlyticsKey, value: Boolean) { crashlytics?.setCustomKey(key.key, value) }
    override fun set(key: CrashlyticsKey, value: Double) { crashlytics?.setCustomKey(key.key, value) }
    override fun set(key: CrashlyticsKey, value: Float) { crashlytics?.setCustomKey(key.key, value) }
    override fun set(key: CrashlyticsKey, value: Int) { crashlytics?.setCustomKey(key.key, value) }
    override fun set(key: CrashlyticsKey, value: Long) { crashlytics?.setCustomKey(key.key, value) }
    override fun setCustomKeys(keysAndValues: CustomKeysAndValues) { crashlytics?.setCustomKeys(keysAndValues) }
    override fun setUserId(value: String) { crashlytics?.setUserId(value) }

    /**
     * Records only the throwable, with no local log line and no context message.
     */
    override fun reportNonfatalQuietly(t: Throwable, context: String) { crashlytics?.recordException(t) }

    override fun reportNonfatal(t: Throwable, context: String) {
        NBCLog.e("CrashManager", context, t)
        crashlytics?.log(context)
        crashlytics?.recordException(t)
    }

    override fun reportNonFatalWithParams(t: Throwable, context: String, init: CustomKeysAndValues.Builder.() -> Unit) {
        // Keys are set before the report so that Crashlytics includes them with it; they also stay
        // set for later reports.
        crashlytics?.setCustomKeys(CustomKeysAndValues.Builder().apply(init).build())
        reportNonfatal(t, context)
    }
}
