package com.cylara.instrumentation

import com.google.firebase.crashlytics.CustomKeysAndValues

/**
 * Use this class to provide an instance of CrashManager that does nothing.
 */
object NoOpCrashManagerImpl : CrashManager {

    /**
     * Add logging calls that appear with your crash data.
     *
     * @param message - content to be added to the crash log
     */
    override fun log(message: String) { /* NO-OP */ }

    /**
     * Associate a [String] value with a custom key.
     *
     * @param key should follow the regex rules defined in [CrashManager]
     * @param value of what you want to associate with the key
     */
    override fun set(key: CrashlyticsKey, value: String) { /* NO-OP */ }

    /**
     * Associate a [Boolean] value with a custom key.
     *
     * @param key should follow the regex rules defined in [CrashManager]
     * @param value of what you want to associate with the key
     */
    override fun set(key: CrashlyticsKey, value: Boolean) { /* NO-OP */ }

    /**
     * Associate a [Double] value with a custom key.
     *
     * @param key should follow the regex rules defined in [CrashManager]
     * @param value of what you want to associate with the key
     */
    override fun set(key: CrashlyticsKey, value: Double) { /* NO-OP */ }

    /**
     * Associate a [Float] value with a custom key.
     *
     * @param key should follow the regex rules defined in [CrashManager]
     * @param value of what you want to associate with the key
     */
    override fun set(key: CrashlyticsKey, value: Float) { /* NO-OP */ }

    /**
     * Associate a [Int] value with a custom key.
     *
     * @param key should follow the regex rules defined in [CrashManager]
     * @param value of what you want to associate with the key
     */
    override fun set(key: CrashlyticsKey, value: Int) { /* NO-OP */ }

    /**
     * Associate a [Long] value with a custom key.
     *
     * @param key should follow the regex rules defined in [CrashManager]
     * @param value of what you want to associate with the key
     */
    override fun set(key: CrashlyticsKey, value: Long) { /* NO-OP */ }

    /**
     * Set multiple [CustomKeysAndValues] in a single call.
     *
     * @param keysAndValues object bundling keys and values together
     */
    override fun setCustomKeys(keysAndValues: CustomKeysAndValues) { /* NO-OP */ }

    /**
     * Set the user ID that is associated with all subsequent crash and exception reports.
     */
    override fun setUserId(value: String) { /* NO-OP */ }

    /**
     * Enables selective reporting of nonfatal/[Throwable] by injecting the [Throwable] into
     * the Crashlytics SDK.
     *
     * Note: Unlike [reportNonfatal], this method does not log! It simply hands the [Throwable]
     * off to Crashlytics.
     *
     * @param t the nonfatal [Throwable] you want to report
     */
    override fun reportNonfatalQuietly(t: Throwable, context: String) { /* NO-OP */ }

    /**
     * Consumes a [Throwable] and writes it to Crashlytics as a non-fatal.
     *
     * @param t the [Throwable] you want to report
     * @param context string representing class and function, for instance, "ReportErrorObserver.onNext"
     */
    override fun reportNonfatal(t: Throwable, context: String) { /* NO-OP */ }

    /**
     * Consumes a [Throwable] and writes it to Crashlytics as a non-fatal.
     *
     * @param t the [Throwable] you want to report
     * @param context string representing class and function, for instance, "ReportErrorObserver.onNext"
     * @param init to send any custom keys along with the report
     */
    override fun reportNonFatalWithParams(t: Throwable, context: String,
            init: CustomKeysAndValues.Builder.() -> Unit
    ) { /* NO-OP */ }

}
