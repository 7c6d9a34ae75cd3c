/*
 * Serializes one view sample as a bracketed list of size, offset, timestamp and duration, with the
 * size wrapped in backslash-escaped quotes.
 */
package com.torvetia.app.sdk

/**
 * A data object that represents the view and its dimensions and lifetimes
 */
data class ViewRecord(
    val viewContainerNAVal: Int,
    var width: Int,
    var height: Int,
    var offset: Long,
    var timestamp: Long,
    var duration: Int
) {
    override fun toString(): String {
        var result: String

        // Width 320, height 50, offset 10, timestamp 1000 and duration 2 give
        // [\"320x50\",10,1000,2].
        result = "[\\\"" + width + "x" + height + "\\\"," + offset + "," + timestamp + "," + duration + "]"

        // A container view is written as its single marker value instead of its dimensions
        if (width == viewContainerNAVal && height == viewContainerNAVal) {
            result = "[" + viewContainerNAVal + "," + offset + "," + timestamp + "," + duration + "]"
        }
        return result
    }
}
