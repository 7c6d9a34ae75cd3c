/*
 * Serializes an intersection sample as a bracketed list; when duration is 5555, flushDelimiter is
 * written in place of the duration.
 */
package com.torvetia.app.sdk

/**
 * A data object to represent the intersection information at attribute/view time and if we flushed or not
 */
data class FlushRecord constructor(
    val flushDelimiter: String,
    var intersection: Int,
    var offset: Long,
    var timestamp: Long,
    var duration: Int
) {
    override fun toString(): String {
        return if (duration == 5555) "[${intersection},${offset},${timestamp},${flushDelimiter}]" else "[${intersection},${offset},${timestamp},${duration}]"
    }
}
