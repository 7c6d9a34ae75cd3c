/*
 * Estimates time to first byte as a percentile (the median by default) of recent delays between
 * onTransferInitializing and onTransferStart for an equal DataSpec. Request times wait in a
 * 10-entry LruCache, and the start callback removes the entry and adds the delay, converted from
 * ms to us, as a weight-1 sample. The result is cached in the volatile ttfb and recomputed under
 * the slidingPercentile lock only after a sample or reset sets it back to C.LENGTH_UNSET.
 */
package com.google.android.exoplayer2.upstream;

import android.util.LruCache;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;
import java.util.List;

public class SlidingPercentileTimeToFirstByteEstimator implements TimeToFirstByteEstimator {
    private final SlidingPercentile slidingPercentile;
    private final float percentile;
    private final Clock clock;
    private final LruCache<DataSpec, Long> pendingTransfers;

    private volatile long ttfb;

    private SlidingPercentileTimeToFirstByteEstimator(
            int samplesToStartEstimation,
            int slidingWindowMaxWeight,
            float percentile,
            List<Long> initialSamples,
            Clock clock
    ) {
        this.slidingPercentile = new SlidingPercentile(samplesToStartEstimation, slidingWindowMaxWeight);
        this.pendingTransfers = new LruCache<>(10);
        this.ttfb = C.LENGTH_UNSET;
        this.percentile = percentile;
        this.clock = clock;

        for (long sample: initialSamples) {
            // Initial samples are read as milliseconds and each gets weight 1, the same as
            // measured ones.
            slidingPercentile.addSample(1, Util.msToUs(sample));
        }
    }

    @Override
    public long getTimeToFirstByteEstimateUs() {
        // return the cached TTFB in microseconds if it was calculated since the last change.
        long cachedTtfb = ttfb;
        if (cachedTtfb != C.LENGTH_UNSET) {
            return cachedTtfb;
        }

        float ttfbUs;

        synchronized (slidingPercentile) {
            ttfbUs = slidingPercentile.getPercentile(percentile);

            // A NaN percentile is stored as C.TIME_UNSET, and that value stays cached until the
            // next sample or reset.
            ttfb = Float.isNaN(ttfbUs) ? C.TIME_UNSET : (long) ttfbUs;
            return ttfb;
        }
    }

    @Override
    public void onTransferInitializing(DataSpec dataSpec) {
        synchronized (pendingTransfers) {
            pendingTransfers.put(dataSpec, clock.elapsedRealtime());
        }
    }

    @Override
    public void onTransferStart(DataSpec dataSpec) {
        final long timeBytesTransferredMs = clock.elapsedRealtime();
        final Long timeRequestedMs;

        synchronized (pendingTransfers) {
            // Entries pushed out of the 10-entry cache by newer requests also come back null here
            // and add nothing.
            timeRequestedMs = pendingTransfers.remove(dataSpec);
        }

        if (timeRequestedMs == null) {
            // We received a second notification of the transfer started
            // or one without calling an onTransferInitializing. Either way,
            // we do not want to double-calculate
            return;
        }

        synchronized (slidingPercentile) {
            // For example, a request at 2000 ms that starts at 2045 ms adds 45000 us.
            slidingPercentile.addSample(1, Util.msToUs(timeBytesTransferredMs - timeRequestedMs));
            // reset the cached value as it has just changed
            ttfb = C.LENGTH_UNSET;
        }
    }

    @Override
    public void reset() {
        synchronized (slidingPercentile) {
            slidingPercentile.reset();
            ttfb = C.LENGTH_UNSET;
        }
    }

    /**
     * build always uses these values: estimation starts at 3 samples, window weight 50, 50th
     * percentile, default clock and no initial samples.
     */
    public static final class Builder {
        private int samplesToStartEstimation = 3;
        private int slidingWindowMaxWeight = 50;
        private float percentile = 0.5f;
        private List<Long> initialSamples = Collections.emptyList();
        private Clock clock = Clock.DEFAULT;

        public SlidingPercentileTimeToFirstByteEstimator build() {
            return new SlidingPercentileTimeToFirstByteEstimator(
                    samplesToStartEstimation,
                    slidingWindowMaxWeight,
                    percentile,
                    initialSamples,
                    clock
            );
        }
    }
}
