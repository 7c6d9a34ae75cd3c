/*
 * Extension functions that expose SegmentBase data to outside callers. Plain getters read members
 * visible from this package directly, while the Field-taking functions read or overwrite a value
 * by reflection through a Field the caller supplies on every call.
 */
package com.google.android.exoplayer2.source.dash.manifest

import com.google.android.exoplayer2.util.Util
import java.lang.reflect.Field

fun SegmentBase.timescale(): Long = timescale

fun SegmentBase.presentationTimeOffsetUs(): Long = presentationTimeOffset

fun SegmentBase.initialization(): RangedUri? = initialization


fun SegmentBase.MultiSegmentBase.startNumber(): Long = startNumber

fun SegmentBase.MultiSegmentBase.segmentTimeline(): MutableList<SegmentBase.SegmentTimelineElement>? =
    segmentTimeline

/**
 * The field must belong to this object's class hierarchy and be made accessible beforehand, or set
 * throws.
 */
fun SegmentBase.MultiSegmentBase.setSegmentTimeline(
    f: Field,
    segmentTimeline: MutableList<SegmentBase.SegmentTimelineElement>
) {
    f.set(this, segmentTimeline)
}

fun SegmentBase.MultiSegmentBase.setStartNumber(f: Field, startNumber: Long) {
    f.set(this, startNumber)
}

/**
 * The boxed result is cast to Long, so a field of another type throws ClassCastException.
 */
fun SegmentBase.MultiSegmentBase.availabilityTimeOffsetUs(f: Field): Long {
    return f.get(this) as Long
}

fun SegmentBase.MultiSegmentBase.periodStartUnixTimeUs(f: Field): Long {
    return f.get(this) as Long
}

fun SegmentBase.MultiSegmentBase.timeShiftBufferDepthUs(f: Field): Long {
    return f.get(this) as Long
}

fun SegmentBase.SegmentList.mediaSegments(): MutableList<RangedUri>? = mediaSegments

fun SegmentBase.SegmentTemplate.initializationTemplate(): UrlTemplate? = initializationTemplate
fun SegmentBase.SegmentTemplate.mediaTemplate(): UrlTemplate? = mediaTemplate

fun SegmentBase.SegmentTemplate.endNumber(): Long = endNumber


fun SegmentBase.SegmentTimelineElement.startTime(): Long = startTime

/**
 * Converts timescale units to milliseconds, e.g. 180000 at timescale 90000 gives 2000 ms; the
 * scaling keeps full precision for large start times.
 */
fun SegmentBase.SegmentTimelineElement.startTimeMs(segmentBase: SegmentBase.MultiSegmentBase) =
    Util.scaleLargeTimestamp(startTime, 1_000, segmentBase.timescale)

/**
 * Uses float division, so 180000 at timescale 90000 gives 2.0 seconds, then 2000 ms; a zero
 * timescale yields infinity, which toLong turns into Long.MAX_VALUE.
 */
fun SegmentBase.SegmentTimelineElement.durationMs(segmentBase: SegmentBase.MultiSegmentBase) =
    (duration.toFloat() / segmentBase.timescale * 1_000).toLong()
