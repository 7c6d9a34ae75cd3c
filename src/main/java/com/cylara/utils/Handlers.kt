/*
 * One main-looper Handler, shared for posting work to the UI thread.
 */
package com.cylara.utils

import android.os.Handler
import android.os.Looper

object Handlers {
    val mainHandler = Handler(Looper.getMainLooper())
}
