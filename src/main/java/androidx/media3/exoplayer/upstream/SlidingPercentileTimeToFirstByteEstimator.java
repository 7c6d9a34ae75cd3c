/*
 * Estimates time to first byte by timing, in milliseconds from the clock, the gap between a
 * transfer initializing and starting for the same DataSpec. It converts that gap to microseconds
 * and feeds it as a weight-1 sample to a SlidingPercentile. The estimate is the configured
 * percentile of those samples, computed lazily and cached until the next sample arrives.
 * onTransferInitializing must come before onTransferStart for a sample to be recorded, and the
 * pending map and the percentile are each guarded by their own lock.
 */
package androidx.media3.exoplayer.upstream;

import android.util.LruCache;

import androidx.media3.common.C;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSpec;

import java.util.Collections;
import java.util.List;

/**
 * A time first byte estimator which uses a {@link SlidingPercentile} instance and performs a
 * configurable estimation based on the overall TTFB observations.
 */
public class SlidingPercentileTimeToFirstByteEstimator implements TimeToFirstByteEstimator {
  private static final int DEFAULT_SAMPLE_WEIGHT = 1;
  /**
   * Marks the cached estimate as stale; it differs from C.TIME_UNSET, which is itself cached when
   * no estimate can be made.
   */
  private static final long INVALID_TTFB = -1;

  private final SlidingPercentile slidingPercentile;
  private final float percentile;
  private final Clock clock;
  /**
   * Holds start times of transfers still waiting for their first byte, keyed by DataSpec. It keeps
   * at most 10 entries, so if more than ten transfers initialize before starting, the least
   * recently used entry is dropped and that transfer yields no sample.
   */
  private final LruCache<DataSpec, Long> pendingTransfers = new LruCache<>(10);

  /**
   * Caches the result of getTimeToFirstByteEstimateUs and is cleared to INVALID_TTFB whenever a
   * sample is added.
   */
  private volatile long ttfb = INVALID_TTFB;

  private SlidingPercentileTimeToFirstByteEstimator(
      int maxSlidingWindowAllocation,
      int slidingWindowMaxWeight,
      float percentile,
      List<Long> initialTimeToFirstByteSamplesUs,
      Clock clock) {
    this.slidingPercentile =
        new SlidingPercentile(maxSlidingWindowAllocation, slidingWindowMaxWeight);
    this.percentile = percentile;
    this.clock = clock;

    // Each seed value goes through msToUs, so the list is read as milliseconds and stored as
    // microseconds, all with weight 1.
    for (Long timeToFirstByteUs : initialTimeToFirstByteSamplesUs) {
      slidingPercentile.addSample(DEFAULT_SAMPLE_WEIGHT, Util.msToUs(timeToFirstByteUs));
    }
  }

  @Override
  public long getTimeToFirstByteEstimateUs() {
    // Use the cached value if it's available, if not, perform the estimation by calculating a
    // certain percentile of the TTFB samples
    if (ttfb != INVALID_TTFB) {
      return ttfb;
    }
    float ttfbPercentile;
    synchronized (slidingPercentile) {
      ttfbPercentile = slidingPercentile.getPercentile(percentile);
      // NaN from the percentile means there are no samples to rank; the estimate then becomes
      // C.TIME_UNSET, which is cached like any other value.
      if (Float.isNaN(ttfbPercentile)) {
        ttfb = C.TIME_UNSET;
      } else {
        // Truncates toward zero, so a percentile of 1500.7 gives 1500 µs.
        ttfb = (long) ttfbPercentile;
      }
      return ttfb;
    }
  }

  @Override
  public void reset() {
    synchronized (slidingPercentile) {
      slidingPercentile.reset();
      ttfb = INVALID_TTFB;
    }
  }

  @Override
  public void onTransferInitializing(DataSpec dataSpec) {
    synchronized (pendingTransfers) {
      // Initializing an equal DataSpec again overwrites its earlier start time, so timing restarts
      // from the latest call.
      pendingTransfers.put(dataSpec, clock.elapsedRealtime());
    }
  }

  @Override
  public void onTransferStart(DataSpec dataSpec) {
    // Read before taking the lock so time spent waiting for it is not counted in the sample.
    long now = clock.elapsedRealtime();
    Long startTime;
    synchronized (pendingTransfers) {
      startTime = pendingTransfers.remove(dataSpec);
    }
    // No entry means initialization was never reported, was already consumed, or was evicted from
    // the cache, and no sample is added.
    if (startTime == null) {
      return;
    }
    synchronized (slidingPercentile) {
      // An initialization at 1,000 ms and a start at 1,120 ms give a 120,000 µs sample.
      slidingPercentile.addSample(DEFAULT_SAMPLE_WEIGHT, Util.msToUs(now - startTime));
      // Invalidates the cache so the next estimate includes this sample.
      ttfb = INVALID_TTFB;
    }
  }

  /**
   * A builder utility class to obtain a duly configured instance of {@link
   * SlidingPercentileTimeToFirstByteEstimator}.
   */
  public static final class Builder {
    private static final int DEFAULT_MIN_SAMPLES_TO_START_ESTIMATION = 3;
    private static final int DEFAULT_MAX_SLIDING_WINDOW_WEIGHT = 50;
    /**
     * 0.5 selects the median.
     */
    private static final float DEFAULT_PERCENTILE = 0.5f;

    /**
     * Passed to the constructor as its first argument, maxSlidingWindowAllocation, which sizes the
     * SlidingPercentile.
     */
    private int samplesToStartEstimation = DEFAULT_MIN_SAMPLES_TO_START_ESTIMATION;
    private int slidingWindowMaxWeight = DEFAULT_MAX_SLIDING_WINDOW_WEIGHT;
    private float percentile = DEFAULT_PERCENTILE;
    private List<Long> initialSamples = Collections.emptyList();
    private Clock clock = Clock.DEFAULT;

    /**
     * Sets the number of samples which are required to start the TTFB estimation logic. Default
     * value is {@link #DEFAULT_MIN_SAMPLES_TO_START_ESTIMATION}.
     */
    public Builder setSamplesToStartEstimation(int samplesToStartEstimation) {
      this.samplesToStartEstimation = samplesToStartEstimation;
      return this;
    }

    /**
     * Sets a hard limit on the maximum weight that can be accumulated to take the sliding percentile
     * into account. Default value is {@link #DEFAULT_MAX_SLIDING_WINDOW_WEIGHT}.
     */
    public Builder setSlidingWindowMaxWeight(int slidingWindowMaxWeight) {
      this.slidingWindowMaxWeight = slidingWindowMaxWeight;
      return this;
    }

    /** Sets the percentile to be used for the estimation. Default value is 0.5. */
    public Builder setPercentile(float percentile) {
      this.percentile = percentile;
      return this;
    }

    /**
     * Sets the list of {@code long} values to be used as initial samples for the estimation.
     * Default value is an empty list.
     */
    public Builder setInitialSamples(List<Long> initialSamples) {
      // Stores an unmodifiable view, not a copy, so changes to the caller's list still show
      // through until build() reads it.
      this.initialSamples = Collections.unmodifiableList(initialSamples);
      return this;
    }

    /** Sets the {@link Clock} implementation to track the time. */
    public Builder setClock(Clock clock) {
      this.clock = clock;
      return this;
    }

    /** Returns a duly configured instance of {@link SlidingPercentileTimeToFirstByteEstimator}. */
    public SlidingPercentileTimeToFirstByteEstimator build() {
      // Each call creates a new estimator from the current settings, so the builder can be reused.
      return new SlidingPercentileTimeToFirstByteEstimator(
          samplesToStartEstimation, slidingWindowMaxWeight, percentile, initialSamples, clock);
    }
  }
}
