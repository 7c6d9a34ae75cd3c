/*
 * Static factory methods that build SegmentBase.SegmentList and SegmentBase.SegmentTemplate
 * instances. Each method passes its arguments straight to the matching constructor in the same
 * order, without converting or checking them. The class is abstract and has only static members,
 * so callers use it through these methods.
 */
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

/**
 * A simple helper for creating SegmentBase.SegmentList and SegmentBase.SegmentTemplate instances.
 */
public abstract class RepresentationHelper {
    /**
     * Forwards all ten values unchanged. The raw List parameters mean the element types of
     * segmentTimeline and mediaSegments are not checked at compile time.
     */
    public static SegmentBase.SegmentList newSegmentList(RangedUri initializationUri, long timescale, long presentationTimeOffset, long startNumber,
                                             long duration, List segmentTimeline, long segmentCount, List mediaSegments, long availabilityTimeOffset,
                                             long availabilityStartTime) {
        // Each call creates a new SegmentList, and the same list references the caller passed are
        // handed to it.
        return new SegmentBase.SegmentList(
                initializationUri,
                timescale,
                presentationTimeOffset,
                startNumber,
                duration,
                segmentTimeline,
                segmentCount,
                mediaSegments,
                availabilityTimeOffset,
                availabilityStartTime
        );
    }

    /**
     * Both presentationTimeOffset and presentationTimeOffsetUs are passed through as given.
     * Nothing here derives one from the other, so the caller must keep them consistent.
     */
    public static SegmentBase.SegmentTemplate newSegmentTemplate(RangedUri initializationUri, long timescale, long presentationTimeOffset, long startNumber,
                                                     long endNumber, long duration, List segmentTimeline,
                                                     long timeShiftBufferDepth, UrlTemplate mediaTemplate, UrlTemplate initializationTemplate,
                                                     long presentationTimeOffsetUs,
                                                     long startTimeUs
    ) {
        // Each call creates a new SegmentTemplate with the twelve values in the order this method
        // declares them.
        return new SegmentBase.SegmentTemplate(
                initializationUri,
                timescale,
                presentationTimeOffset,
                startNumber,
                endNumber,
                duration,
                segmentTimeline,
                timeShiftBufferDepth,
                mediaTemplate,
                initializationTemplate,
                presentationTimeOffsetUs,
                startTimeUs
        );

    }
}
