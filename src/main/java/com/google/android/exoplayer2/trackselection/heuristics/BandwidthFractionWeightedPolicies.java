/*
 * Scales a default bandwidth fraction by two optional policies, one using the bandwidth meter's
 * time-to-first-byte estimate and one using the buffered duration, then blends the results. Each
 * policy returns the Double.MIN_VALUE sentinel when it is absent or has no usable input, and
 * weightedBandwidthFraction averages the real results or falls back to the default. The buffer
 * policy's isActive flag, once set, stays set for the life of the instance.
 */
package com.google.android.exoplayer2.trackselection.heuristics;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.Util;

public final class BandwidthFractionWeightedPolicies {
    public final TimeToFirstByteWeightedPolicy timeToFirstByteWeightedPolicy;
    public final BufferHealthWeightedPolicy bufferHealthWeightedPolicy;

    private BandwidthFractionWeightedPolicies(TimeToFirstByteWeightedPolicy timeToFirstByteWeightedPolicy,
                                              BufferHealthWeightedPolicy bufferHealthWeightedPolicy) {
        this.timeToFirstByteWeightedPolicy = timeToFirstByteWeightedPolicy;
        this.bufferHealthWeightedPolicy = bufferHealthWeightedPolicy;
    }

    /**
     * Latency bounds in milliseconds: below lowerTtfbMs the fraction is boosted, and from
     * upperTtfbMs - 1 upward it drops to 0.
     */
    private static final class TimeToFirstByteWeightedPolicy {
        private final long lowerTtfbMs;
        private final long upperTtfbMs;

        public TimeToFirstByteWeightedPolicy(long lowerTtfbMs, long upperTtfbMs) {
            this.lowerTtfbMs = lowerTtfbMs;
            this.upperTtfbMs = upperTtfbMs;
        }
    }

    private static final class BufferHealthWeightedPolicy {
        private final int minDurationMs;
        private final int upperDurationMs;

        /**
         * Becomes true the first time buffered whole seconds exceed minDurationMs / 1000. Nothing
         * here sets it back, so weighting stays on afterwards even if the buffer shrinks.
         */
        boolean isActive = false;

        public BufferHealthWeightedPolicy(int minDurationMs, int upperDurationMs) {
            this.minDurationMs = minDurationMs;
            this.upperDurationMs = upperDurationMs;
        }
    }

    private double weightBufferHealthIntoBandwidthFraction(long bufferedUs, double bandwidthFraction) {
        if (bufferHealthWeightedPolicy == null || bufferedUs == 0) {
            return Double.MIN_VALUE;
        }

        long bufferedSec = (Util.usToMs(bufferedUs) / 1000);

        if (!bufferHealthWeightedPolicy.isActive &&
                (bufferedSec > (bufferHealthWeightedPolicy.minDurationMs / 1000))) {
            bufferHealthWeightedPolicy.isActive = true;
        }

        if (!bufferHealthWeightedPolicy.isActive)
            return Double.MIN_VALUE;

        // keep the log argument at least 1
        double weightedLog = Math.max((bufferedSec * 2), 1);
        // This is the denominator's log argument. With upperDurationMs 21000 it is 20, so a 10 s
        // buffer (log argument 20) leaves the fraction unchanged. A 5 s buffer gives ln 10 / ln 20
        // ≈ 0.77 of the fraction, and 20 s gives ln 40 / ln 20 ≈ 1.23, raising it. A sub-second
        // buffer after activation makes the argument 1 and the result 0.
        double normalizedLog = bufferHealthWeightedPolicy.upperDurationMs / 1000d - 1;

        return bandwidthFraction * (Math.log(weightedLog) / Math.log(normalizedLog));
    }

    private double weightLatencyIntoBandwidthFraction(long latencyUs, double bandwidthFraction) {
        if (timeToFirstByteWeightedPolicy == null || latencyUs == -9223372036854775807L) {
            return Double.MIN_VALUE;
        }

        final long latencyMs = Util.usToMs(latencyUs);
        // Capping at upperTtfbMs - 1 makes the weight exactly 1 for a latency of 0 or less. For
        // example, upper 1000 and latency 500 give ln 500 / ln 999 ≈ 0.90.
        final double weightedLog = Math.min(timeToFirstByteWeightedPolicy.upperTtfbMs - latencyMs,
                timeToFirstByteWeightedPolicy.upperTtfbMs - 1);
        final double normalizedLog = timeToFirstByteWeightedPolicy.upperTtfbMs - 1;
        final double normalizedWeight = (Math.log(weightedLog) / Math.log(normalizedLog));

        // A latency of upperTtfbMs or more returns 0, so the weight, whose log argument is then
        // zero or negative, goes unused. Below lowerTtfbMs the result is fraction × (2 − weight).
        // With upper 1000 and latency 50 the weight is ln 950 / ln 999 ≈ 0.993, a boost of about
        // 0.7%.
        if (latencyMs < timeToFirstByteWeightedPolicy.lowerTtfbMs) {
            return bandwidthFraction + (1 - normalizedWeight) * bandwidthFraction;
        } else if (latencyMs > timeToFirstByteWeightedPolicy.upperTtfbMs - 1) {
            return 0;
        }

        return bandwidthFraction * normalizedWeight;
    }

    private double weightedBandwidthFraction(double ttfbBandwidthFraction, double bufferedBandwidthFraction, double defaultBandwidthFraction) {
        // When both are present they are averaged equally, so 0.6 and 0.8 give 0.7.
        if (ttfbBandwidthFraction != Double.MIN_VALUE && bufferedBandwidthFraction != Double.MIN_VALUE) {
            return (ttfbBandwidthFraction + bufferedBandwidthFraction) / 2d;
        } else if (ttfbBandwidthFraction != Double.MIN_VALUE) {
            return ttfbBandwidthFraction;
        } else if (bufferedBandwidthFraction != Double.MIN_VALUE) {
            return bufferedBandwidthFraction;
        } else {
            return defaultBandwidthFraction;
        }
    }

    /**
     * With no policies built, this returns defaultFraction unchanged.
     */
    public float computeWeightedFraction(BandwidthMeter bandwidthMeter, long bufferedUs, float defaultFraction) {
        final double ttfbBandwidthFraction = weightLatencyIntoBandwidthFraction(bandwidthMeter.getTimeToFirstByteEstimateUs(), defaultFraction);
        final double bufferedBandwidthFraction = weightBufferHealthIntoBandwidthFraction(bufferedUs, defaultFraction);

        return (float) weightedBandwidthFraction(ttfbBandwidthFraction, bufferedBandwidthFraction, defaultFraction);
    }

    public static class Builder {
        private BandwidthFractionWeightedPolicies.TimeToFirstByteWeightedPolicy timeToFirstByteWeightedPolicy;
        private BandwidthFractionWeightedPolicies.BufferHealthWeightedPolicy bufferHealthWeightedPolicy;

        public BandwidthFractionWeightedPolicies build() {
            return new BandwidthFractionWeightedPolicies(timeToFirstByteWeightedPolicy, bufferHealthWeightedPolicy);
        }

        public Builder withBufferHealthWeightedPolicy(int minDurationMs, int upperDurationMs) {
            bufferHealthWeightedPolicy = new BufferHealthWeightedPolicy(minDurationMs, upperDurationMs);
            return this;
        }

        public Builder withTimeToFirstByteWeightedPolicy(long lowerTtfbMs, long upperTtfbMs) {
            timeToFirstByteWeightedPolicy = new TimeToFirstByteWeightedPolicy(lowerTtfbMs, upperTtfbMs);
            return this;
        }
    }
}
