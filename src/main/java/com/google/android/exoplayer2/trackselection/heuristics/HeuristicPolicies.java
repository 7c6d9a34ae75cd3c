/*
 * Groups the optional bandwidth-fraction and buffer-trend policy sets into one holder with final
 * fields, assembled through a fluent Builder.
 */
package com.google.android.exoplayer2.trackselection.heuristics;

public class HeuristicPolicies {
    public final BandwidthFractionWeightedPolicies bandwidthFractionWeightedPolicies;
    public final BufferHealthTrendingPolicies bufferHealthTrendingPolicies;

    private HeuristicPolicies(BandwidthFractionWeightedPolicies bandwidthFractionWeightedPolicies,
                              BufferHealthTrendingPolicies bufferHealthTrendingPolicies) {
        this.bandwidthFractionWeightedPolicies = bandwidthFractionWeightedPolicies;
        this.bufferHealthTrendingPolicies = bufferHealthTrendingPolicies;
    }

    /**
     * A set whose with-method is never called stays null in the built object, and a later call
     * replaces an earlier one, so users of these fields must allow for null.
     */
    public static class Builder {
        private BandwidthFractionWeightedPolicies bandwidthFractionWeightedPolicies;
        private BufferHealthTrendingPolicies bufferHealthTrendingPolicies;

        public HeuristicPolicies build() {
            return new HeuristicPolicies(bandwidthFractionWeightedPolicies, bufferHealthTrendingPolicies);
        }

        public Builder withBandwidthFractionWeightedPolicies(BandwidthFractionWeightedPolicies policies) {
            this.bandwidthFractionWeightedPolicies = policies;
            return this;
        }

        public Builder withBufferHealthTrendingPolicies(BufferHealthTrendingPolicies policies) {
            this.bufferHealthTrendingPolicies = policies;
            return this;
        }
    }
}
