package androidx.media3.exoplayer.heuristics.upstream;

import androidx.media3.common.C;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

/**
 * Instances are not immutable: the buffer health policy flips its isActive flag on use, so one
 * instance carries state across calls.
 */
public final class BandwidthFractionWeightedPolicies {
  public final TimeToFirstByteWeightedPolicy timeToFirstByteWeightedPolicy;
  public final BufferHealthWeightedPolicy bufferHealthWeightedPolicy;

  private BandwidthFractionWeightedPolicies(
      TimeToFirstByteWeightedPolicy timeToFirstByteWeightedPolicy,
      BufferHealthWeightedPolicy bufferHealthWeightedPolicy) {
    this.timeToFirstByteWeightedPolicy = timeToFirstByteWeightedPolicy;
    this.bufferHealthWeightedPolicy = bufferHealthWeightedPolicy;
  }

  /**
   * Computes the weighted bandwidth fraction as a combination of the configured policies.
   *
   * <p>If no policies are present or the necessary values are unknown, and therefore cannot be
   * applied, no weighting is done and the raw estimate is returned, as it is.
   *
   * @param bandwidthMeter The bandwidth meter with its estimates.
   * @param bufferedDurationUs The buffered duration until now.
   * @param bandwidthFraction The input bandwidth fraction, before weighting.
   * @return The weighted bandwidth fraction, or as a fallback the unchanged input.
   */
  public float computeWeightedFraction(
      BandwidthMeter bandwidthMeter, long bufferedDurationUs, float bandwidthFraction) {
    long timeToFirstByteEstimateUs = bandwidthMeter.getTimeToFirstByteEstimateUs();
    // Both weightings start from the same raw fraction; neither sees the other's result before the
    // final averaging.
    double bandwidthFractionPrototype = bandwidthFraction;

    double modifiedBandwidthFractionByLatency =
        weightLatencyIntoBandwidthFraction(timeToFirstByteEstimateUs, bandwidthFractionPrototype);
    double modifiedBandwidthFractionByBufferHealth =
        weightBufferHealthIntoBandwidthFraction(bufferedDurationUs, bandwidthFractionPrototype);
    double weightedBandwidthFraction =
        weightedBandwidthFraction(
            modifiedBandwidthFractionByLatency,
            modifiedBandwidthFractionByBufferHealth,
            bandwidthFractionPrototype);
    return (float) weightedBandwidthFraction;
  }

  private double weightLatencyIntoBandwidthFraction(
      long timeToFirstByteEstimateUs, double bandwidthFractionPrototype) {
    if (timeToFirstByteWeightedPolicy == null || timeToFirstByteEstimateUs == C.TIME_UNSET) {
      // Double.MIN_VALUE is the smallest positive double, used here as a "not applied" marker. A
      // genuine result equal to it would be read as not applied.
      return Double.MIN_VALUE;
    }

    long timeToFirstByteEstimateMs = Util.usToMs(timeToFirstByteEstimateUs);

    // Example: upper 1000 ms and a TTFB of 200 ms give ds 800, minimal 800, order 999, and ear
    // about 0.968, so the fraction scales to about 0.968 of itself.
    double ds = (double) timeToFirstByteWeightedPolicy.upperTtfbMs - timeToFirstByteEstimateMs;
    // The clamp keeps the log ratio at 1 or below. When ds is zero or negative the log is
    // -infinity or NaN, but only the "off the charts" branch is reached for those inputs once TTFB
    // exceeds order.
    double minimal =
        Math.min((double) timeToFirstByteWeightedPolicy.upperTtfbMs - 1, ds);
    double order = (double) timeToFirstByteWeightedPolicy.upperTtfbMs - 1;
    double ear = Math.log(minimal) / Math.log(order);
    if (timeToFirstByteEstimateMs < timeToFirstByteWeightedPolicy.lowerTtfbMs) {
      // T T F B is low: increase the current fraction by its inverse percentile
      return bandwidthFractionPrototype + ((1 - ear) * bandwidthFractionPrototype);
    } else if (timeToFirstByteEstimateMs > order) {
      // T T F B is off the charts: decrease the current fraction to zero
      return 0;
    } else {
      // Otherwise scale the fraction by the logarithmic ratio
      return bandwidthFractionPrototype * ear;
    }
  }

  private double weightBufferHealthIntoBandwidthFraction(
      long bufferedDurationUs, double bandwidthFractionPrototype) {
    // A zero buffer counts as "not applied", not as an empty buffer.
    if (bufferHealthWeightedPolicy == null || bufferedDurationUs == 0) {
      return Double.MIN_VALUE;
    }

    long bufferedDurationLengthMs = Util.usToMs(bufferedDurationUs);
    // Integer division truncates, so 1999 ms becomes 1 s; the threshold check compares whole
    // seconds.
    long bufferedDurationLengthSeconds = bufferedDurationLengthMs / 1000;

    if (!bufferHealthWeightedPolicy.isActive
        && bufferedDurationLengthSeconds >
        (bufferHealthWeightedPolicy.minDurationMs / 1000)) {
      // Once set, the flag is never cleared, so after the buffer first exceeds the minimum the
      // policy stays active even if the buffer drains.
      bufferHealthWeightedPolicy.isActive = true;
    }

    if (!bufferHealthWeightedPolicy.isActive) {
      return Double.MIN_VALUE;
    }

    // Scale the fraction by a logarithmic curve of the buffered duration
    double bufferHealthAssumed = Math.max((double) bufferedDurationLengthSeconds * 2, 1);
    // Example: a 10 s buffer and an upper bound of 60 000 ms give log(20)/log(59), about 0.735.
    // Buffers longer than (upper - 1)/2 seconds make the ratio exceed 1 and raise the fraction.
    double arc = Math.log(bufferHealthAssumed)
        /
        Math.log(((double) bufferHealthWeightedPolicy.upperDurationMs / 1000) - 1);
    return bandwidthFractionPrototype * arc;
  }

  private double weightedBandwidthFraction(
      double modifiedBandwidthFractionByLatency,
      double modifiedBandwidthFractionByBufferHealth,
      double bandwidthFractionPrototype) {
    // The comparisons test against the sentinel exactly; a result of 0 still counts as applied.
    if (modifiedBandwidthFractionByLatency != Double.MIN_VALUE
        && modifiedBandwidthFractionByBufferHealth != Double.MIN_VALUE) {
      // Both policies have been applied: take the average
      return (modifiedBandwidthFractionByLatency + modifiedBandwidthFractionByBufferHealth) / 2.0;
    } else if (modifiedBandwidthFractionByLatency != Double.MIN_VALUE) {
      // Only latency has been taken into consideration, use it
      return modifiedBandwidthFractionByLatency;
    } else if (modifiedBandwidthFractionByBufferHealth != Double.MIN_VALUE) {
      // Only buffer health has been taken into consideration, use it
      return modifiedBandwidthFractionByBufferHealth;
    } else {
      // Neither of the values is valid, which means neither of the policies could be applied:
      // simply use the unchanged fraction.
      return bandwidthFractionPrototype;
    }
  }

  public static class Builder {
    private TimeToFirstByteWeightedPolicy timeToFirstByteWeightedPolicy;
    private BufferHealthWeightedPolicy bufferHealthWeightedPolicy;

    public Builder withTimeToFirstByteWeightedPolicy(
        long lowerTtfbMs,
        long upperTtfbMs) {
      // Calling again replaces the earlier policy; a policy that is never configured stays null
      // and is skipped.
      this.timeToFirstByteWeightedPolicy = new TimeToFirstByteWeightedPolicy(
              lowerTtfbMs, upperTtfbMs);
      return this;
    }

    public Builder withBufferHealthWeightedPolicy(
        int minDurationMs,
        int upperDurationMs) {
      this.bufferHealthWeightedPolicy =
          new BufferHealthWeightedPolicy(
              minDurationMs, upperDurationMs);
      return this;
    }

    public BandwidthFractionWeightedPolicies build() {
      return new BandwidthFractionWeightedPolicies(
          timeToFirstByteWeightedPolicy, bufferHealthWeightedPolicy);
    }
  }

  private static final class TimeToFirstByteWeightedPolicy {
    private final long lowerTtfbMs;
    private final long upperTtfbMs;

    public TimeToFirstByteWeightedPolicy(
        long lowerTtfbMs,
        long upperTtfbMs) {
      this.lowerTtfbMs = lowerTtfbMs;
      this.upperTtfbMs = upperTtfbMs;
    }
  }

  private static final class BufferHealthWeightedPolicy {
    private final int minDurationMs;
    private final int upperDurationMs;
    boolean isActive = false;

    public BufferHealthWeightedPolicy(
        int minDurationMs,
        int upperDurationMs) {
      this.minDurationMs = minDurationMs;
      this.upperDurationMs = upperDurationMs;
    }
  }
}
