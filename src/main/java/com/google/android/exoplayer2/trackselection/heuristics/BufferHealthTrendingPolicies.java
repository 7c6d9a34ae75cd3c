/*
 * Picks a bitrate-drop policy by how fast the buffer has been shrinking. update records the
 * buffered duration into a per-second TrendCalculator history. find walks the policies from the
 * largest bitrateDropPercentage down and returns the first whose buffer ceiling and loss threshold
 * both match, or null if none does.
 */
package com.google.android.exoplayer2.trackselection.heuristics;

import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;

public class BufferHealthTrendingPolicies {

    private final BufferHealthTrendingPolicy[] policies;
    private final TrendCalculator trendCalculator = new TrendCalculator(Clock.DEFAULT);

    public BufferHealthTrendingPolicies(BufferHealthTrendingPolicy... policies) {
        this.policies = policies;
        // Sorts the stored array in place, so an array the caller passed directly is reordered
        // too.
        Arrays.sort(policies);
    }

    public BufferHealthTrendingPolicy find(long bufferedUs) {
        final long bufferedMs = Util.usToMs(bufferedUs);
        for (BufferHealthTrendingPolicy policy: policies) {
            // A policy applies only while buffered ms is at most its ceiling. The buffer change
            // over trendDurationSec must then be a loss of at least bufferLossMs: with a 2000 ms
            // threshold, 10 s falling to 7 s gives −3000 ≤ −2000 and matches. Too little history
            // yields a change of 0, which matches only a zero threshold.
            if (bufferedMs <= policy.maxBufferedDurationMs) {
                long bufferLossUs = trendCalculator.computeFor(policy.trendDurationSec);
                long bufferLossMs = Util.usToMs(bufferLossUs);
                if (bufferLossMs <= policy.bufferLossMs * -1L) {
                    return policy;
                }
            }
        }

        return null;
    }

    public void update(long bufferedUs) {
        trendCalculator.update(bufferedUs);
    }

    public static class BufferHealthTrendingPolicy implements Comparable<BufferHealthTrendingPolicy> {
        final int trendDurationSec;
        final long bufferLossMs;
        final long maxBufferedDurationMs;
        public final float bitrateDropPercentage;

        public BufferHealthTrendingPolicy(int trendDurationSec, long bufferLossMs, long maxBufferedDurationMs, float bitrateDropPercentage) {
            this.trendDurationSec = trendDurationSec;
            this.bufferLossMs = bufferLossMs;
            this.maxBufferedDurationMs = maxBufferedDurationMs;
            this.bitrateDropPercentage = bitrateDropPercentage;
        }

        @Override
        public int compareTo(BufferHealthTrendingPolicy o) {
            return Float.compare(bitrateDropPercentage, o.bitrateDropPercentage) * -1;
        }

        @Override
        public String toString() {
            return "BufferHealthTrendingPolicy{" +
                    "trendDurationSec=" + trendDurationSec +
                    ", bufferLossMs=" + bufferLossMs +
                    ", maxBufferedDurationMs=" + maxBufferedDurationMs +
                    ", bitrateDropPercentage=" + bitrateDropPercentage +
                    '}';
        }
    }
}
