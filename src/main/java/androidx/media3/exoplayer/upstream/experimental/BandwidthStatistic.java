/*
 * Defines a pluggable bandwidth estimator: callers feed each download's byte count and duration
 * through addSample, read the current figure with getBandwidthEstimate, and call reset between
 * playbacks. Optional hooks let an implementation be seeded with samples from earlier sessions and
 * report a percentile-based estimate from them. Implementations that do not override these hooks
 * inherit no-op defaults.
 */
package androidx.media3.exoplayer.upstream.experimental;

import androidx.media3.exoplayer.heuristics.upstream.BandwidthSample;

import java.util.List;

/**
 * Defines the contract of a utility class which obtains a bandwidth estimate by means of its {@link
 * #getBandwidthEstimate()} method. These classes are fed with bandwidth samples as the playback
 * happens.
 */
public interface BandwidthStatistic {
  /**
   * Signals the class that a bandwidth sample was obtained.
   *
   * @param downloadBytes The total bytes downloaded during the obtainment of this bandwidth sample.
   * @param downloadMs The total download time in ms for this bandwidth sample.
   */
  void addSample(long downloadBytes, long downloadMs);

  /**
   * Obtains the bandwidth estimate depending on the implementation's logic.
   *
   * @return The bandwidth estimate calculated by the implementation.
   */
  long getBandwidthEstimate();

  /**
   * Returns the bandwidth estimate based on the initial samples. By default, returns {@link
   * Long#MIN_VALUE}.
   *
   * @param percentile The percentile to be taken into account.
   * @return The initial estimate provided by the implementation for that percentile.
   */
  default long getInitialBandwidthEstimate(float percentile) {
    // Long.MIN_VALUE serves as the marker that this implementation gives no initial estimate, and
    // it cannot be confused with a real bandwidth value.
    return Long.MIN_VALUE;
  }

  /**
   * Adds samples obtained in a previous playback so bandwidth can be predicted in a better way. By
   * default, does nothing.
   *
   * @param samplesProvidedByTheSessions The samples which were obtained in previous sessions.
   */
  default void addInitialBandwidthSamples(List<BandwidthSample> samplesProvidedByTheSessions) {}

  /** Resets the bandwidth statistic logic to prepare it for a new playback. */
  void reset();
}
