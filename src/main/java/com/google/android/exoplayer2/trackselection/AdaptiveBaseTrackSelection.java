package com.google.android.exoplayer2.trackselection;

import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.seamless.ExoResolution;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.RunAfter;
import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class for adaptive track selections that report the details used for track selection
 * through {@link AdaptiveTrackSelectionInfo}.
 */
public abstract class AdaptiveBaseTrackSelection extends BaseTrackSelection {

    private final EventListener.EventDispatcher eventDispatcher;
    private Integer currentMaxBitrateCap = null;
    private ExoResolution currentMaxResolutionCap = null;
    private int currentCappedFormatIndex = -1;

    public AdaptiveBaseTrackSelection(TrackGroup group, int[] tracks, int type) {
        super(group, tracks, type);
        eventDispatcher = new EventListener.EventDispatcher();
    }

    /**
     * Registers the given handler and listener for logging and debugging adaptive track selection
     * changes with {@link AdaptiveTrackSelectionInfo} objects.
     *
     * @param handler  Handler on which listener callbacks are posted
     * @param listener Event listener to propagate logging and debugging details/info
     */
    public void addListener(Handler handler, EventListener listener) {
        eventDispatcher.addListener(handler, listener);
    }

    /**
     * Get the index of the first format within the provided {@code maxBitrateCap} and
     * {@code maxResolutionCap} caps, or the last index when no format fits.
     * @param maxBitrateCap the max bitrate cap value
     * @param maxResolutionCap the max resolution cap
     * @return capped index or -1 when there is no cap
     */
    protected final int getCappedIndex(Integer maxBitrateCap, ExoResolution maxResolutionCap) {
        // Having no caps at all clears the cache and returns -1, meaning unconstrained.
        if (maxBitrateCap == null && maxResolutionCap == null) {
            currentMaxBitrateCap = null;
            currentMaxResolutionCap = null;
            currentCappedFormatIndex = -1;
            return currentCappedFormatIndex;
        }

        if (Util.areEqual(maxBitrateCap,currentMaxBitrateCap) &&
                Util.areEqual(maxResolutionCap, currentMaxResolutionCap)) {
            return currentCappedFormatIndex;
        }

        // With zero formats the loop does not run and 0 is returned.
        currentCappedFormatIndex = 0;

        // Scans in format index order and stops at the first format within both caps. If none
        // fits, the last index is kept. For example, with bitrates 5M, 3M and 1M and a 2M cap, the
        // result is 2. With a 500k cap, it is also 2, because no format fits.
        for (int i = 0; i < length; ++i) {
            Format format = getFormat(i);
            boolean isMaxBitrateUnderCapacity = (maxBitrateCap == null || maxBitrateCap >= format.bitrate);
            // A null width in the resolution cap means only height is checked.
            boolean isMaxResolutionUnderCapacity =
                    (maxResolutionCap == null ||
                        (maxResolutionCap.heightPixels >= format.height &&
                        (maxResolutionCap.widthPixels == null || maxResolutionCap.widthPixels >= format.width)
                    ));

            if (isMaxBitrateUnderCapacity && isMaxResolutionUnderCapacity) {
                // first format within both caps
                currentCappedFormatIndex = i;
                break;
            } else {
                currentCappedFormatIndex = i;
            }
        }

        // The cache is stored only after a scan, so a call with two null caps always resets it.
        currentMaxBitrateCap = maxBitrateCap;
        currentMaxResolutionCap = maxResolutionCap;

        return currentCappedFormatIndex;
    }

    protected void notifyAdaptiveTrackSelectionChanged(AdaptiveTrackSelectionInfo trackSelectionInfo) {
        eventDispatcher.notifyAdaptiveTrackSelectionChanged(trackSelectionInfo);
    }

    protected final void populateBlocklistedTracks(
            AdaptiveTrackSelectionInfo.Builder builder,
            long nowMs
    ) {
        // Long.MIN_VALUE means no current time is known, and no tracks are marked blocklisted.
        if (nowMs != Long.MIN_VALUE) {
            for (int i = 0; i < length; i++) {
                // Indices are selection positions 0..length-1, matching the builder's
                // isBlocklisted array.
                if (isBlacklisted(i, nowMs)) {
                    builder.withBlocklistedTrack(i);
                }
            }
        }
    }

    /**
     * Logging and debugging callback for listeners to fetch useful info
     * regarding adaptive track selection changes.
     */
    public interface EventListener {
        /**
         * Called when selected adaptive track changes
         *
         * @param adaptiveTrackSelectionInfo information about the adaptive track selection
         */
        void onAdaptiveTrackSelectionChanged(
                AdaptiveTrackSelectionInfo adaptiveTrackSelectionInfo);

        /** Dispatches events to {@link AdaptiveBaseTrackSelection.EventListener}s. */
        final class EventDispatcher {

            private final CopyOnWriteArrayList<AdaptiveBaseTrackSelection.EventListener.EventDispatcher.HandlerAndListener> listeners;

            public EventDispatcher() {
                listeners = new CopyOnWriteArrayList<>();
            }

            /**
             * A listener is kept once. Re-adding it replaces its handler with the new one.
             */
            public void addListener(Handler handler, AdaptiveBaseTrackSelection.EventListener eventListener) {
                // Prevent adding duplicate listeners.
                removeListener(eventListener);
                listeners.add(new AdaptiveBaseTrackSelection.EventListener.EventDispatcher.HandlerAndListener(handler, eventListener));
            }

            public void notifyAdaptiveTrackSelectionChanged(AdaptiveTrackSelectionInfo adaptiveTrackSelectionInfo) {
                // Iterates over a snapshot of the copy-on-write list, so concurrent add and remove
                // calls do not disturb it. The released flag skips entries removed after the
                // snapshot was taken. Callbacks already posted still run.
                for (AdaptiveBaseTrackSelection.EventListener.EventDispatcher.HandlerAndListener handlerAndListener : listeners) {
                    if (!handlerAndListener.released) {
                        handlerAndListener.handler.post(
                                () -> handlerAndListener.listener.onAdaptiveTrackSelectionChanged(adaptiveTrackSelectionInfo));
                    }
                }
            }

            public void removeListener(AdaptiveBaseTrackSelection.EventListener eventListener) {
                // Removing while iterating is allowed because the copy-on-write iterator works on
                // a snapshot. Matching is by identity, not by equals.
                for (EventDispatcher.HandlerAndListener handlerAndListener : listeners) {
                    if (handlerAndListener.listener == eventListener) {
                        handlerAndListener.release();
                        listeners.remove(handlerAndListener);
                    }
                }
            }

            private static final class HandlerAndListener {
                private final Handler handler;
                private final AdaptiveBaseTrackSelection.EventListener listener;
                private boolean released;

                public HandlerAndListener(Handler handler, AdaptiveBaseTrackSelection.EventListener listener) {
                    this.handler = handler;
                    this.listener = listener;
                }

                public void release() {
                    released = true;
                }
            }
        }
    }

    // Track adaptive track selection info
    public static class AdaptiveTrackSelectionInfo {
        /**
         * The {@link TrackGroup} for which this track selection is being performed.
         */
        public final TrackGroup group;

        /**
         * Track indices for which this track selection is being performed. Values are indices in the
         * group.
         */
        public final int[] tracks;

        /**
         * A boolean array of the same length as {@code tracks}. Values are {@code true} for blocklisted
         * tracks.
         */
        public final boolean[] isBlocklisted;

        /**
         * The track type derived from the sample MIME type of the first track.
         */
        public final int trackType;

        /**
         * Ideal track index by bitrate without any bandwidth limits.
         */
        public final int idealTrackIndex;

        /**
         * Capped track index by bitrate by bandwidth limits.
         */
        public final int cappedTrackIndex;

        /**
         * The final selected track index.
         */
        public final int selectedTrackIndex;

        /**
         * The track selection reason.
         */
        public final int selectionReason;

        /**
         * Total allocatable bandwidth in bps or -1 if not applicable.
         * May be used by adaptive selectors.
         */
        public final long totalAllocatableBandwidth;

        /**
         * Currently allocated bandwidth in bps or -1 if not applicable.
         * May be used by adaptive selectors.
         */
        public final long allocatedBandwidth;

        /**
         * Buffered duration used in milliseconds or -1 if not applicable.
         * May be used by adaptive selectors.
         */
        public final int bufferedDurationMs;

        /**
         * Measured bandwidth is bps or -1 if not applicable.
         * May be used by adaptive selectors.
         */
        public final long measuredBandwidth;

        /**
         * Bandwidth fraction allocated for adaptive selector or -1 if not applicable.
         * May be used by adaptive selectors.
         */
        public final float bandwidthFraction;

        /**
         * Bitrate drop percentage based on buffer health trend or -1 if not applicable.
         * May be optionally used by adaptive selectors.
         */
        public final float bufHealthTrendBitrateDropPercentage;

        /** Private constructor for #AdaptiveTrackSelectionInfo to prevent usage directly. */
        private AdaptiveTrackSelectionInfo(
                TrackGroup group,
                int[] tracks,
                boolean[] isBlocklisted,
                int trackType,
                int idealTrackIndex,
                int cappedTrackIndex,
                int selectedTrackIndex,
                int selectionReason,
                long totalAllocatableBandwidth,
                long allocatedBandwidth,
                int bufferedDurationMs,
                long measuredBandwidth,
                float bandwidthFraction,
                float bufHealthDropPercentage) {
            this.group = group;
            this.tracks = tracks;
            this.isBlocklisted = isBlocklisted;
            this.trackType = trackType;
            this.idealTrackIndex = idealTrackIndex;
            this.cappedTrackIndex = cappedTrackIndex;
            this.selectedTrackIndex = selectedTrackIndex;
            this.selectionReason = selectionReason;
            this.totalAllocatableBandwidth = totalAllocatableBandwidth;
            this.allocatedBandwidth = allocatedBandwidth;
            this.bufferedDurationMs = bufferedDurationMs;
            this.measuredBandwidth = measuredBandwidth;
            this.bandwidthFraction = bandwidthFraction;
            this.bufHealthTrendBitrateDropPercentage = bufHealthDropPercentage;
        }

        public static class Builder {

            private final TrackGroup group;
            private final int[] tracks;
            private final boolean[] isBlocklisted;
            private final int trackType;
            private int idealTrackIndex = -1;
            private int cappedTrackIndex = -1;
            private int selectedTrackIndex = -1;
            private int selectionReason = 0;
            private long allocatedBandwidth = -1;
            private long totalAllocatableBandwidth = -1;
            private int bufferedDurationMs = -1;
            private long measuredBandwidth = -1;
            private float bandwidthFraction = -1f;
            private float bufHealthTrendBitrateDropPercentage = -1f;

            /**
             * At least one track is required because the track type is read from the first track's
             * sample MIME type.
             */
            public Builder(TrackGroup group, int[] tracks) {
                Assertions.checkArgument(tracks.length > 0);
                this.group = group;
                this.tracks = tracks;
                // The built info receives a copy of this array, so calling reset or
                // withBlocklistedTrack after build does not change infos already built.
                this.isBlocklisted = new boolean[tracks.length];
                this.trackType = MimeTypes.getTrackType(group.getFormat(tracks[0]).sampleMimeType);
            }

            public Builder withIdealTrackIndex(int idealTrackIndex) {
                this.idealTrackIndex = idealTrackIndex;
                return this;
            }

            public Builder withCappedTrackIndex(int cappedTrackIndex) {
                this.cappedTrackIndex = cappedTrackIndex;
                return this;
            }

            public Builder withSelectedTrackIndex(int selectedTrackIndex) {
                this.selectedTrackIndex = selectedTrackIndex;
                return this;
            }

            public Builder withSelectionReason(int selectionReason) {
                this.selectionReason = selectionReason;
                return this;
            }

            public Builder withTotalAllocatableBandwidth(long totalAllocatableBandwidth) {
                this.totalAllocatableBandwidth = totalAllocatableBandwidth;
                return this;
            }

            public Builder withAllocatedBandwidth(long allocatedBandwidth) {
                this.allocatedBandwidth = allocatedBandwidth;
                return this;
            }

            public Builder withBufferedDurationMs(int bufferedDurationMs) {
                this.bufferedDurationMs = bufferedDurationMs;
                return this;
            }

            public Builder withMeasuredBandwidth(long measuredBandwidth) {
                this.measuredBandwidth = measuredBandwidth;
                return this;
            }

            public Builder withBandwidthFraction(float bandwidthFraction) {
                this.bandwidthFraction = bandwidthFraction;
                return this;
            }

            public Builder withBufHealthTrendBitrateDropPercentage(float bufHealthTrendBitrateDropPercentage) {
                this.bufHealthTrendBitrateDropPercentage = bufHealthTrendBitrateDropPercentage;
                return this;
            }

            /**
             * track must be in 0..tracks.length-1, or an ArrayIndexOutOfBoundsException is thrown.
             */
            public Builder withBlocklistedTrack(int track) {
                this.isBlocklisted[track] = true;
                return this;
            }

            /**
             * Restores every default (-1, or 0 for the reason) and clears the blocklist. The
             * group, tracks and track type are kept.
             */
            public void reset() {
                idealTrackIndex = -1;
                cappedTrackIndex = -1;
                selectedTrackIndex = -1;
                selectionReason = 0;
                totalAllocatableBandwidth = -1;
                allocatedBandwidth = -1;
                bufferedDurationMs = -1;
                measuredBandwidth = -1;
                bandwidthFraction = -1f;
                bufHealthTrendBitrateDropPercentage = -1f;
                Arrays.fill(isBlocklisted, false);
            }

            public AdaptiveTrackSelectionInfo build() {
                return new AdaptiveTrackSelectionInfo(
                        group,
                        tracks,
                        isBlocklisted.clone(),
                        trackType,
                        idealTrackIndex,
                        cappedTrackIndex,
                        selectedTrackIndex,
                        selectionReason,
                        totalAllocatableBandwidth,
                        allocatedBandwidth,
                        bufferedDurationMs,
                        measuredBandwidth,
                        bandwidthFraction,
                        bufHealthTrendBitrateDropPercentage);
            }
        }
    }

    public static abstract class Factory implements ExoTrackSelection.Factory {
        private RunAfter func;

        public AdaptiveBaseTrackSelection.Factory after(RunAfter func) {
            this.func = func;
            return this;
        }

        /**
         * Does nothing unless after() was called. The callback is read once into a local so a
         * concurrent change cannot swap it between the null check and the call.
         */
        protected void continueWith(AdaptiveBaseTrackSelection adaptiveBaseTrackSelection) {
            RunAfter func = this.func;

            if (func != null) {
                func.run(adaptiveBaseTrackSelection);
            }
        }
    }
}
