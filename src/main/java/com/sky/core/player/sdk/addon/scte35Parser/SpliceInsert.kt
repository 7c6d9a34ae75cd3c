/*
 * Holds the fields of a SCTE-35 splice insert command as plain mutable properties, which parser
 * code fills in and callers read back. The nested SpliceTime and BreakDuration objects carry the
 * event time and the break length. Each toString renders the whole tree for logging.
 */
package com.sky.core.player.sdk.addon.scte35Parser

class SpliceInsert {
    var spliceEventID: Long = 0
    var spliceEventCancelIndicator = false
    var outOfNetworkIndicator = false
    var programSpliceFlag = false
    var spliceTime = SpliceTime()
    var durationFlag = false
    var spliceImmediateFlag = false
    /**
     * Declared val, so each SpliceInsert owns one BreakDuration that is filled in place; only its
     * duration setter is limited to this module.
     */
    val breakDuration = BreakDuration()
    var uniqueProgramID = 0
    var availNum: Byte = 0
    var availsExpected: Byte = 0

    override fun toString(): String {
        return "SpliceInsert{" +
                "spliceEventID=" + spliceEventID +
                ", spliceEventCancelIndicator=" + spliceEventCancelIndicator +
                ", outOfNetworkIndicator=" + outOfNetworkIndicator +
                ", programSpliceFlag=" + programSpliceFlag +
                ", spliceTime=" + spliceTime +
                ", durationFlag=" + durationFlag +
                ", spliceImmediateFlag=" + spliceImmediateFlag +
                ", breakDuration=" + breakDuration +
                ", uniqueProgramID=" + uniqueProgramID +
                ", availNum=" + availNum +
                ", availsExpected=" + availsExpected +
                '}'
    }

    class BreakDuration {
        var autoReturn = false
        var duration: MpegTime? = null
            internal set

        override fun toString(): String {
            return "BreakDuration{" +
                    "autoReturn=" + autoReturn +
                    ", ptsTime=" + (duration ?: "not set")
        }
    }
}
