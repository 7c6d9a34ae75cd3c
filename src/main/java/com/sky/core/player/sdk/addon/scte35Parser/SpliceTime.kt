/*
 * Pairs a PTS time with a flag saying whether one was given. Reading ptsTime while the flag is
 * false throws IllegalStateException, but toString reads the backing field and never throws.
 */
package com.sky.core.player.sdk.addon.scte35Parser

class SpliceTime {
    internal var timeSpecifiedFlag = false
    private var ptsTimeValue: MpegTime? = null

    var ptsTime: MpegTime?
        get() = if (timeSpecifiedFlag) {
            ptsTimeValue
        } else {
            throw IllegalStateException("Time was not specified.")
        }

        internal set(value) {
            ptsTimeValue = value
        }

    override fun toString(): String {
        return "SpliceTime{" +
                "timeSpecifiedFlag=" + timeSpecifiedFlag +
                ", ptsTime=" + (ptsTimeValue ?: "not set") +
                '}'
    }
}
