package com.brarelia.newsappcommon.instrumentation

/**
 * Empty crash manager, doesn't report anything.
 */
class EmptyCrashManager : CrashManager {
    /**
     * Every call is a no-op, so no crash data is ever recorded.
     */
    override fun register() {}
    override fun set(key: String, value: Int) {}
    override fun reportNonfatal(t: Throwable,  context: String) {}
}
