package androidx.media3.exoplayer.upstream;

import android.util.LruCache;

import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSpec;

import java.util.Collections;
import java.util.List;

/**
 * An estimator that uses a harmonic mean over the last time-to-first-byte samples to estimate
 * the time to first byte of a new request.
 */
public class HarmonicMeanTimeToFirstByteEstimator implements TimeToFirstByteEstimator {

    private final HarmonicMean harmonicMean;
    private final LruCache<DataSpec, Long> pendingTransfers;
    private final Clock clock;

    // Cached estimate, or -1 if it needs to be recalculated.
    private volatile long ttfb;

    /**
     * @param minSamplesSize minimum number of samples needed to return an estimation.
     * @param maxSamplesSize maximum number of samples to keep.
     * @param initialSamples initial list of samples to insert (in millis).
     * @param clock the clock to use to calculate the time to first byte.
     */
    private HarmonicMeanTimeToFirstByteEstimator(int minSamplesSize, int maxSamplesSize, List<Long> initialSamples,
                                                 Clock clock) {
        ttfb = -1L;
        // Only the 10 most recent initializing transfers are tracked; older ones are evicted and
        // later yield no sample.
        pendingTransfers = new LruCache<>(10);
        harmonicMean = new HarmonicMean(minSamplesSize, maxSamplesSize);
        this.clock = clock;
        for (long firstByteTime : initialSamples) {
            // Samples arrive in milliseconds but are stored in microseconds, matching the
            // estimate's unit.
            harmonicMean.add(Util.msToUs(firstByteTime));
        }
    }

    @Override
    public long getTimeToFirstByteEstimateUs() {
        if (ttfb != -1L) {
            return ttfb;
        }

        synchronized (harmonicMean) {
            // May be C.TIME_UNSET while there are fewer than minSamplesSize samples; that value is
            // cached too.
            ttfb = harmonicMean.calculate();
            return ttfb;
        }
    }

    @Override
    public void reset() {
        synchronized (harmonicMean) {
            harmonicMean.reset();
            ttfb = -1L;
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
        long requestTs = clock.elapsedRealtime();

        Long start;
        synchronized (pendingTransfers) {
            start = pendingTransfers.remove(dataSpec);
        }

        // Transfers never seen initializing, or evicted from the cache, contribute no sample.
        if (start == null) {
            return;
        }

        synchronized (harmonicMean) {
            harmonicMean.add(Util.msToUs(requestTs - start));
            // Invalidated under the lock after the sample is added, so no reader caches an older mean.
            ttfb = -1L;
        }
    }

    public static final class Builder {

        private int minSamplesSize;
        private int maxSamplesSize;
        private List<Long> initialSamples;
        private Clock clock;

        /**
         * Create a builder instance.
         */
        public Builder() {
            minSamplesSize = 1;
            maxSamplesSize = 5;
            initialSamples = Collections.emptyList();
            clock = Clock.DEFAULT;
        }

        /**
         * Set an initial list of samples to start with.
         *
         * @param initialSamples in millis
         * @return a builder instance
         */
        public Builder setInitialSamples(List<Long> initialSamples) {
            // Only a read-only view is stored; later changes to the caller's list remain visible
            // until build().
            this.initialSamples = Collections.unmodifiableList(initialSamples);
            return this;
        }

        /**
         * Create a new {@link HarmonicMeanTimeToFirstByteEstimator} instance.
         *
         * @return a {@link HarmonicMeanTimeToFirstByteEstimator} instance
         */
        public HarmonicMeanTimeToFirstByteEstimator build() {
            return new HarmonicMeanTimeToFirstByteEstimator(minSamplesSize, maxSamplesSize, initialSamples, clock);
        }

    }

}
