// Stand-in for the player core's logger (not served by Maven Central).
package com.sky.core.player.addon.common.internal.util

import android.util.Log

class NativeLogger(private val tag: String) {
    fun debug(message: String, throwable: Throwable? = null) {
        Log.d(tag, message, throwable)
    }
}
