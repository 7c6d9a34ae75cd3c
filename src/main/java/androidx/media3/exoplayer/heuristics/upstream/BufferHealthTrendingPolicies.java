package androidx.media3.exoplayer.heuristics.upstream;

import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.upstream.TrendCalculator;

import java.util.Arrays;

/**
 * Trend state comes from a single shared calculator driven by update and reset. The policies are
 * only lookup rules.
 */
public class BufferHealthTrendingPolicies {
  private final TrendCalculator trendCalculator =
      new TrendCalculator(Clock.DEFAULT);
  private final BufferHealthTrendingPolicy[] policies;

  public BufferHealthTrendingPolicies(BufferHealthTrendingPolicy... policies) {
    // The caller's varargs array is stored and then sorted in place, so the caller sees its own
    // array reordered.
    this.policies = policies;

    // Ensure that policies are sorted by desc. percentage drop, to ease later lookup
    Arrays.sort(policies);
  }

  public void update(long bufferedDuration) {
    trendCalculator.update(bufferedDuration);
  }

  public void reset() {
    trendCalculator.reset();
  }

  /**
   * The argument is in microseconds, while the policy thresholds are in milliseconds. Returns the
   * first match in descending drop order, or null if none match.
   */
  public BufferHealthTrendingPolicy find(long totalBufferedDuration) {
    long convertedTotalBufferedDurationMs = Util.usToMs(totalBufferedDuration);

    for (BufferHealthTrendingPolicy policy : policies) {
      if (convertedTotalBufferedDurationMs > policy.maxBufferedDurationMs) {
        continue;
      }

      long trendDurationUs = trendCalculator.computeFor(policy.trendDurationSec);
      long trendDurationMs = Util.usToMs(trendDurationUs);

      // Matches when the buffer shrank by at least bufferLossMs over the window. Example: with
      // bufferLossMs 2000, a trend of -2500 ms matches.
      if (trendDurationMs <= (policy.bufferLossMs * -1)) {
        return policy;
      }
    }

    return null;
  }

  /**
   * The raw Comparable type makes Arrays.sort call the Object overload, which casts and delegates
   * to the typed compareTo below.
   */
  public static class BufferHealthTrendingPolicy implements Comparable {
    /**
     * Duration in seconds over which the buffer trend is computed.
     */
    final int trendDurationSec;
    /**
     * Buffer loss length: considered fast enough to be less than the buffer loss. This is
     * configured in milliseconds.
     */
    final long bufferLossMs;
    /**
     * Maximal buffered duration to consider, which means at most all events that are below this
     * time (inclusive, i.e. <=)
     */
    final long maxBufferedDurationMs;
    public final float bitrateDropPercentage;

    @Override
    public int compareTo(Object o) {
      return compareTo((BufferHealthTrendingPolicy) o);
    }

    public BufferHealthTrendingPolicy(int trendDurationSec, long bufferLossMs,
                                      long maxBufferedDurationMs, float bitrateDropPercentage) {
      this.trendDurationSec = trendDurationSec;
      this.bufferLossMs = bufferLossMs;
      this.maxBufferedDurationMs = maxBufferedDurationMs;
      this.bitrateDropPercentage = bitrateDropPercentage;
    }

    /**
     * Compares this policy with another one, and the criterion that is chosen to be used for
     * comparison is the configured bitrate percentage drop. The result of {@link Float#compare} is
     * multiplied by -1 to reverse the order, i.e. this is sorted by desc drop percentage.
     */
    public int compareTo(BufferHealthTrendingPolicy other) {
      // Multiplying by -1 is safe because Float.compare never returns Integer.MIN_VALUE. Policies
      // with equal drops compare equal and keep their relative order in the sort.
      return Float.compare(bitrateDropPercentage, other.bitrateDropPercentage) * -1;
    }

    @Override
    public String toString() {
      return "BufferHealthTrendingPolicy{"
          + "trendDurationSec="
          + trendDurationSec
          + ", bufferLossMs="
          + bufferLossMs
          + ", maxBufferedDurationMs="
          + maxBufferedDurationMs
          + ", bitrateDropPercentage="
          + bitrateDropPercentage
          + '}';
    }
  }
}
