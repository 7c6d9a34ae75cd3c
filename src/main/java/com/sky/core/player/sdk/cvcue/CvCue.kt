/*
 * Holds one cue's id, type, time span, payload, persistence flag and time tolerance as read-only
 * values. equals, hashCode and toString cover all seven fields, so cues compare and hash by
 * content rather than by identity.
 */
package com.sky.core.player.sdk.cvcue

internal class CvCue(
    val id: String,
    val type: CvCueType,
    val startTime: Long,
    val endTime: Long,
    val data: Any?,
    val persistent: Boolean,
    val timeTolerance: Long,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CvCue) return false

        if (id != other.id) return false
        if (type != other.type) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (data != other.data) return false
        if (persistent != other.persistent) return false
        if (timeTolerance != other.timeTolerance) return false

        return true
    }

    /**
     * Folds the fields in the same order as equals, using the usual multiplier of 31. Null data
     * adds 0, and persistent adds 1 or 0, so equal cues always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (if (persistent) 1 else 0)
        result = 31 * result + timeTolerance.hashCode()
        return result
    }

    override fun toString(): String =
        "CvCue(id=$id, type=$type, startTime=$startTime, endTime=$endTime, data=$data, persistent=$persistent, timeTolerance=$timeTolerance)"
}
