/*
 * Keeps at most one value per whole second of elapsed clock time and drops seconds older than the
 * configured span. It reports how much the stored value grew over a recent window by subtracting
 * the oldest value inside the window from the newest. Values are expected to be cumulative, such
 * as total bytes, and update and computeFor share the array under one lock.
 */
package androidx.media3.exoplayer.upstream;

import android.util.SparseArray;

import androidx.media3.common.util.Clock;

/**
 * TrendCalculator is used to calculate trends. It stores the incoming values in its internal buckets
 * then computes the trend based on the data collected in that period.
 */
public class TrendCalculator {
  private static final int DEFAULT_DURATION_IN_SECS = 50;
  private final Clock clock;
  private final SparseArray<Long> trend;
  private final int maxAllocatedInSec;

  public TrendCalculator(Clock clock) {
    this(clock, DEFAULT_DURATION_IN_SECS);
  }

  public TrendCalculator(Clock clock, int maxAllocatedInSec) {
    this.clock = clock;
    trend = new SparseArray<>(maxAllocatedInSec);
    this.maxAllocatedInSec = maxAllocatedInSec;
  }

  /** Updates the trend with the incoming data. */
  public void update(long value) {
    // Rounds up to whole seconds, so 12,300 ms gives second 13.
    int currentSecond = (int) Math.ceil(clock.elapsedRealtime() / 1000.0f);
    int minAllowedSecond = currentSecond - maxAllocatedInSec;
    synchronized (trend) {
      // Remove unnecessary values
      while (trend.size() > 0 && trend.keyAt(0) < minAllowedSecond) {
        trend.removeAt(0);
      }

      // Add the new value, previous value will be overwritten
      trend.put(currentSecond, value);
    }
  }

  /**
   * Computes the trend for the last given duration. The unit of the duration is in seconds.
   *
   * <p>For example, if bytes downloaded are stored, computing for 5 seconds gives the downloaded
   * bytes for the last 5 seconds.
   */
  public long computeFor(int durationInSecs) {
    int playedSecond = (int) Math.ceil(clock.elapsedRealtime() / 1000.0f);
    int fromSecond = playedSecond - durationInSecs;
    synchronized (trend) {
      // Returns 0 when nothing is stored or when the window starts before the oldest retained
      // second, so a partial history is never reported.
      if (trend.size() == 0 || fromSecond < trend.keyAt(0)) {
        return 0L;
      }

      long last = trend.valueAt(trend.size() - 1);
      long first = last;

      // Walks back from the newest entry to the earliest one inside the window. With entries
      // 10→100, 12→250 and 15→400 at second 15 and a 4-second window, fromSecond is 11, first is
      // 250 and the result is 150.
      for (int i = trend.size() - 1; i >= 0; i--) {
        if (trend.keyAt(i) >= fromSecond) {
          first = trend.valueAt(i);
        } else {
          break;
        }
      }
      return last - first;
    }
  }

  /** Resets the trend. */
  public void reset() {
    synchronized (trend) {
      trend.clear();
    }
  }
}
