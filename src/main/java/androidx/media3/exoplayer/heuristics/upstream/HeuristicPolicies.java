/*
 * Bundles a bandwidth-fraction weighting component and a buffer-health trend component into one
 * immutable holder, assembled through the nested Builder. Each Builder setter stores one component
 * and returns the builder for chaining; build() passes on whatever was set, so an unset component
 * becomes a null field.
 */
package androidx.media3.exoplayer.heuristics.upstream;

public class HeuristicPolicies {
  public final BandwidthFractionWeightedPolicies bandwidthFractionWeightedPolicies;
  public final BufferHealthTrendingPolicies bufferHealthTrendingPolicies;

  /**
   * Private, so instances come only from Builder.build().
   */
  private HeuristicPolicies(BandwidthFractionWeightedPolicies bandwidthFractionWeightedPolicies,
      BufferHealthTrendingPolicies bufferHealthTrendingPolicies) {
    this.bandwidthFractionWeightedPolicies = bandwidthFractionWeightedPolicies;
    this.bufferHealthTrendingPolicies = bufferHealthTrendingPolicies;
  }

  public static class Builder {
    private BandwidthFractionWeightedPolicies bandwidthFractionWeightedPolicies;
    private BufferHealthTrendingPolicies bufferHealthTrendingPolicies;

    public Builder withBandwidthFractionWeightedPolicies(
        BandwidthFractionWeightedPolicies bandwidthFractionWeightedPolicies
    ) {
      this.bandwidthFractionWeightedPolicies = bandwidthFractionWeightedPolicies;
      return this;
    }

    public Builder withBufferHealthTrendingPolicies(
        BufferHealthTrendingPolicies bufferHealthTrendingPolicies
    ) {
      this.bufferHealthTrendingPolicies = bufferHealthTrendingPolicies;
      return this;
    }

    /**
     * Each call yields a new holder that shares the same component objects.
     */
    public HeuristicPolicies build() {
      return new HeuristicPolicies(bandwidthFractionWeightedPolicies, bufferHealthTrendingPolicies);
    }
  }
}
