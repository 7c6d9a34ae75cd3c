package com.cyratra.android.plugins

/**
 * Contains the supported Taboola plugin which can be loaded dynamically.
 */
sealed class TBLExternalPlugin(val className: String) {

    /**
     * The class name is a plain string, so the compiler cannot verify it exists.
     */
    object TaboolaAdxPlugin : TBLExternalPlugin("com.cyratra.taboola_adx.TaboolaAdxPlugin")

}
