/*
 * Estimates time to first byte as the harmonic mean of recent delays between
 * onTransferInitializing and onTransferStart for an equal DataSpec. Request times wait in a
 * 10-entry LruCache, and the start callback removes the entry and adds the delay, converted from
 * ms to us, as a sample. The estimate is cached in the volatile ttfb and recomputed under the
 * harmonicMean lock only after a sample or reset sets it back to C.LENGTH_UNSET.
 */
package com.google.android.exoplayer2.upstream;

import android.util.LruCache;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;
import java.util.List;

public class HarmonicMeanTimeToFirstByteEstimator implements TimeToFirstByteEstimator {
    private final HarmonicMean harmonicMean;
    private final Clock clock;
    private final LruCache<DataSpec, Long> pendingTransfers;

    private volatile long ttfb;

    private HarmonicMeanTimeToFirstByteEstimator(
            int minSamplesSize,
            int maxSamplesSize,
            List<Long> initialSamples,
            Clock clock
    ) {
        this.harmonicMean = new HarmonicMean(minSamplesSize, maxSamplesSize);
        // An entry pushed out by 10 newer requests before its transfer starts produces no sample.
        this.pendingTransfers = new LruCache<>(10);
        this.ttfb = C.LENGTH_UNSET;
        this.clock = clock;

        // Initial samples are taken as milliseconds; HarmonicMean.add drops non-positive ones.
        for (long sample: initialSamples) {
            harmonicMean.add(Util.msToUs(sample));
        }
    }

    @Override
    public long getTimeToFirstByteEstimateUs() {
        // return the cached TTFB in microseconds if it was calculated since the last change.
        long cachedTtfb = ttfb;
        if (cachedTtfb != C.LENGTH_UNSET) {
            return cachedTtfb;
        }

        synchronized (harmonicMean) {
            // Below the minimum sample count this stores C.TIME_UNSET, which is then returned from
            // the cache until the next sample or reset.
            ttfb = harmonicMean.calculate();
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
            timeRequestedMs = pendingTransfers.remove(dataSpec);
        }

        if (timeRequestedMs == null) {
            // We received a second notification of the transfer started
            // or one without calling an onTransferInitializing. Either way,
            // we do not want to double-calculate
            return;
        }

        synchronized (harmonicMean) {
            // For example, a request at 1000 ms that starts at 1120 ms adds 120000 us; add
            // discards a zero delay.
            harmonicMean.add(Util.msToUs(timeBytesTransferredMs - timeRequestedMs));
            // reset the cached value as we have just changed it
            ttfb = C.LENGTH_UNSET;
        }
    }

    @Override
    public void reset() {
        synchronized (harmonicMean) {
            harmonicMean.reset();
            ttfb = C.LENGTH_UNSET;
        }
    }

    /**
     * build uses a minimum of 1 sample, a window of 5, the default clock and any initial samples
     * given.
     */
    public static final class Builder {
        private int minSamplesSize = 1;
        private int maxSamplesSize = 5;
        private List<Long> initialSamples = Collections.emptyList();
        private Clock clock = Clock.DEFAULT;

        public Builder setInitialSamples(List<Long> samples) {
            initialSamples = Collections.unmodifiableList(samples);
            return this;
        }

        public HarmonicMeanTimeToFirstByteEstimator build() {
            return new HarmonicMeanTimeToFirstByteEstimator(
                    minSamplesSize,
                    maxSamplesSize,
                    initialSamples,
                    clock
            );
        }
    }
}
