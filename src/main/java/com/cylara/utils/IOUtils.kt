package com.cylara.utils

import java.io.Closeable
import java.io.IOException

object IOUtils {
    /** Closes [closeable], if any, ignoring a failure to close. */
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
        }
    }
}
