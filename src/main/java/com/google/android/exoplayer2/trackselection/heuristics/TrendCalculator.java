package com.google.android.exoplayer2.trackselection.heuristics;

import android.util.SparseArray;

import com.google.android.exoplayer2.util.Clock;

/**
 * Keeps one buffered-duration sample per second of elapsed realtime, keyed by that second, for at
 * most maxAllocatedInSec seconds.
 */
public class TrendCalculator {
    private final int maxAllocatedInSec;
    private final SparseArray trend;
    private final Clock clock;

    public TrendCalculator(Clock clock) {
        this(clock, 50);
    }

    public TrendCalculator(Clock clock, int maxAllocatedInSec) {
        this.clock = clock;
        this.trend = new SparseArray(maxAllocatedInSec);
        this.maxAllocatedInSec = maxAllocatedInSec;
    }

    public long computeFor(int windowInSeconds) {
        // Seconds are rounded up, so 1001 ms and 2000 ms both fall in second 2.
        final int currentInSec = (int) Math.ceil(clock.elapsedRealtime() / 1e3f);
        final int historyStartInSec = currentInSec - windowInSeconds;

        synchronized (trend) {
            // if we do not have any history yet
            // or the history does not cover the number
            // of seconds we need for the calculation,
            // then we cannot calculate the trend.
            // Return the initial value, indicating no peaks or drops
            if (trend.size() == 0 || historyStartInSec < trend.keyAt(0)) {
                return 0L;
            }

            long currentTrendUs = (long) trend.valueAt(trend.size() - 1);
            long historyTrendUs = currentTrendUs;
            // Walks back to the oldest sample inside the window; the result is its difference from
            // the newest, negative when the buffer shrank.
            for (int i = trend.size() - 1; i >= 0 && trend.keyAt(i) >= historyStartInSec; i--) {
                historyTrendUs = (long) trend.valueAt(i);
            }

            return currentTrendUs - historyTrendUs;
        }
    }

    public void update(long bufferedUs) {
        int currentInSec = (int) Math.ceil(clock.elapsedRealtime() / 1e3f);
        int startExpirationInSec = currentInSec - maxAllocatedInSec;

        synchronized (trend) {
            // Drops samples older than the retention window before adding, bounding the array
            // size.
            while (trend.size() > 0 && trend.keyAt(0) < startExpirationInSec) {
                trend.removeAt(0);
            }

            // A later update within the same second overwrites that second's sample.
            trend.put(currentInSec, bufferedUs);
        }
    }
}
