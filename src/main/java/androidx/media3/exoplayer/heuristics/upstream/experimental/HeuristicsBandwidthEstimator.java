/*
 * Estimates network bitrate from transfer callbacks. Bytes counted between two clock readings form
 * a sample, each sample goes to a pluggable BandwidthStatistic, and the statistic's estimate is
 * adopted once enough time or data has been seen. onTransferStart opens a sample window when the
 * first concurrent transfer begins. onBytesTransferred adds bytes and closes a sample once the
 * estimate interval has passed, while onTransferEnd always closes one. onNetworkTypeChange
 * replaces the estimate with the given network bitrate and clears the counters and the statistic.
 * Samples and estimate changes go to listeners through the event dispatcher, and a Builder
 * supplies the clock, interval, initial-estimate fraction and statistic.
 */
package androidx.media3.exoplayer.heuristics.upstream.experimental;

import android.os.Handler;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Clock;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.upstream.BandwidthMeter;
import androidx.media3.exoplayer.upstream.experimental.BandwidthEstimator;
import androidx.media3.exoplayer.upstream.experimental.BandwidthStatistic;

import java.util.List;

/** Implementation of the {@link BandwidthEstimator} using heuristics */
public class HeuristicsBandwidthEstimator implements BandwidthEstimator {
  private final Clock clock;
  private final long bitrateEstimateFrequencyMs;
  private final float initialBitrateEstimateFraction;
  private final BandwidthMeter.EventListener.EventDispatcher eventDispatcher;
  private final BandwidthStatistic bandwidthStatistic;

  /**
   * Counts transfers started but not yet ended; overlapping transfers share one sample window,
   * which only opens when this rises from zero.
   */
  private int streamCount;
  private long sampleStartTimeMs;
  private long sampleBytesTransferred;

  /**
   * Running totals since construction or the last network change; they decide whether the
   * statistic's estimate is adopted yet.
   */
  private long totalElapsedTimeMs;
  private long totalBytesTransferred;
  /**
   * Long.MIN_VALUE until a first estimate is set, and getBandwidthEstimate returns that value
   * unchanged.
   */
  private long bitrateEstimate;
  private long lastReportedBandwidthEstimate;
  /**
   * Clock time of the last adopted estimate; zero means not yet seeded, and onNetworkTypeChange
   * leaves it as it is.
   */
  private long bitrateEstimateElapsedTimeMs;

  private HeuristicsBandwidthEstimator(Builder builder) {
    this.clock = builder.clock;
    this.bitrateEstimateFrequencyMs = builder.bitrateEstimateFrequencyMs;
    this.initialBitrateEstimateFraction = builder.initialBitrateEstimateFraction;

    this.eventDispatcher = new BandwidthMeter.EventListener.EventDispatcher();

    this.bitrateEstimate = Long.MIN_VALUE;
    this.lastReportedBandwidthEstimate = Long.MIN_VALUE;

    this.bandwidthStatistic = builder.bandwidthStatistic;
  }

  @Override
  public void addEventListener(Handler eventHandler, BandwidthMeter.EventListener eventListener) {
    eventDispatcher.addListener(eventHandler, eventListener);
  }

  @Override
  public void removeEventListener(BandwidthMeter.EventListener eventListener) {
    eventDispatcher.removeListener(eventListener);
  }

  @Override
  public void onTransferStart(DataSource source) {
    // Only the very first transfer seeds the interval clock; afterwards it moves forward only when
    // maybeEstimateBitrate adopts a new estimate.
    if (bitrateEstimateElapsedTimeMs == 0) {
      this.bitrateEstimateElapsedTimeMs = clock.elapsedRealtime();
    }
    // Later overlapping transfers add their bytes to the window the first one opened.
    if (streamCount == 0) {
      sampleStartTimeMs = clock.elapsedRealtime();
    }
    streamCount++;
  }

  @Override
  public void onBytesTransferred(DataSource dataSource, int bytes) {
    sampleBytesTransferred += (long) bytes;
    // With the default 2000 ms and a last estimate at t=10000, bytes arriving at t=11999 only
    // accumulate, and at t=12000 a sample is closed; until the interval clock advances, each later
    // callback closes a sample of its own.
    if (clock.elapsedRealtime() - bitrateEstimateElapsedTimeMs >= this.bitrateEstimateFrequencyMs) {
      maybeEstimateBitrate();
    }
  }

  @Override
  public void onTransferEnd(DataSource source) {
    // An end without a matching start fails here, which keeps streamCount from going negative.
    Assertions.checkState(streamCount > 0);
    // The sample is closed before the count drops, so this transfer's final bytes are still
    // counted in the shared window.
    maybeEstimateBitrate();
    streamCount--;
  }

  @Override
  public long getBandwidthEstimate() {
    return this.bitrateEstimate;
  }

  @Override
  public void onInitialBandwidthEstimateCalculated(long bitrate) {
    // Overwrites the estimate directly without adding anything to the statistic.
    this.bitrateEstimate = bitrate;
  }

  @Override
  public void addInitialBandwidthSamples(List initialSamples) {
    bandwidthStatistic.addInitialBandwidthSamples(initialSamples);
  }

  @Override
  public long getInitialBandwidthEstimate() {
    return bandwidthStatistic.getInitialBandwidthEstimate(initialBitrateEstimateFraction);
  }

  @Override
  public void onNetworkTypeChange(long networkBitrate) {
    long nowMs = clock.elapsedRealtime();
    // With no transfer in progress the window start is stale, so the elapsed time is reported as
    // zero.
    int sampleElapsedTimeMs = streamCount > 0 ? (int) (nowMs - sampleStartTimeMs) : 0;
    maybeNotifyBandwidthSample(
        sampleElapsedTimeMs, sampleBytesTransferred, networkBitrate);
    // The new network's bitrate takes effect at once, and the counters and statistic are cleared
    // so samples from the old network no longer shape later estimates.
    this.bitrateEstimate = networkBitrate;
    // Restarting the window here makes an ongoing transfer's next sample cover only time on the
    // new network.
    sampleStartTimeMs = nowMs;
    sampleBytesTransferred = 0L;

    totalBytesTransferred = 0L;
    totalElapsedTimeMs = 0L;

    bandwidthStatistic.reset();
  }

  /**
   * Closes the current window: its time and bytes go into the totals, and if both are positive it
   * is fed to the statistic in microseconds and reported.
   */
  private void maybeEstimateBitrate() {
    long nowMs = clock.elapsedRealtime();
    int sampleElapsedTimeMs = (int) (nowMs - sampleStartTimeMs);
    // Totals grow before the positivity check; on the early return the window start and byte count
    // stay as they are and carry into the next call.
    totalElapsedTimeMs += sampleElapsedTimeMs;
    totalBytesTransferred += sampleBytesTransferred;
    if (sampleElapsedTimeMs <= 0 || sampleBytesTransferred <= 0) {
      return;
    }

    bandwidthStatistic
        .addSample(sampleBytesTransferred, sampleElapsedTimeMs * 1000L);
    // The statistic's estimate is adopted once totals reach 2000 ms or 524288 bytes, regardless of
    // bitrateEstimateFrequencyMs; for example, a 300 ms window of 600000 bytes qualifies on bytes
    // alone.
    if (totalElapsedTimeMs >= (2000) || totalBytesTransferred >= (512 * 1024)) {
      bitrateEstimate = bandwidthStatistic
          .getBandwidthEstimate();
      bitrateEstimateElapsedTimeMs = nowMs;
    }

    // If the thresholds were not met, the previously adopted estimate is reported with this
    // sample.
    maybeNotifyBandwidthSample(sampleElapsedTimeMs, sampleBytesTransferred, bitrateEstimate);
    sampleStartTimeMs = nowMs;
    sampleBytesTransferred = 0L;
  }

  private void maybeNotifyBandwidthSample(
      int elapsedMs, long bytes, long bitrate) {
    // Only an empty report that repeats the last reported bitrate is suppressed; any time, bytes
    // or new bitrate gets through.
    if (elapsedMs == 0
        && bytes == 0L
        && bitrate == lastReportedBandwidthEstimate) {
      return;
    }
    lastReportedBandwidthEstimate = bitrate;
    eventDispatcher.bandwidthSample(elapsedMs, bytes, bitrate);
  }

  @Override
  public void onTransferInitializing(DataSource source) {
    // Do nothing
  }

  @Override
  public void onTimeToFirstByteSample(long timeToFirstByteMs) {
    // Time-to-first-byte samples are forwarded to listeners and do not affect the estimate.
    eventDispatcher.ttfbSample(timeToFirstByteMs);
  }

  /** Builder for a {@link HeuristicsBandwidthEstimator} instance. */
  public static class Builder {

    private Clock clock;
    private long bitrateEstimateFrequencyMs;
    private float initialBitrateEstimateFraction;
    private BandwidthStatistic bandwidthStatistic;

    /**
     * Creates a builder with default values.
     *
     * <ul>
     *   <li>{@link Clock}: {@link Clock#DEFAULT}
     *   <li>Bitrate estimation frequency: 2000 ms
     *   <li>Bandwidth statistic: {@link HeuristicsBandwidthStatistic#HeuristicsBandwidthStatistic()}
     * </ul>
     */
    public Builder() {
      clock = Clock.DEFAULT;
      bitrateEstimateFrequencyMs = 2000;
      // A fraction of 1.0 makes getInitialBandwidthEstimate return the statistic's full initial
      // median.
      initialBitrateEstimateFraction = 1.0f;
      bandwidthStatistic = new HeuristicsBandwidthStatistic();
    }

    public Builder setBandwidthStatistic(BandwidthStatistic bandwidthStatistic) {
      Assertions.checkNotNull(bandwidthStatistic);
      this.bandwidthStatistic = bandwidthStatistic;
      return this;
    }

    /**
     * Sets the interval between bitrate estimates in milliseconds.
     *
     * @param bitrateEstimateFrequencyMs The interval between bitrate estimates, in milliseconds.
     * @return This builder.
     */
    public Builder setBitrateEstimateFrequencyMs(long bitrateEstimateFrequencyMs) {
      // The interval must be positive.
      Assertions.checkArgument(bitrateEstimateFrequencyMs > 0L);
      this.bitrateEstimateFrequencyMs = bitrateEstimateFrequencyMs;
      return this;
    }

    /**
     * Sets the fraction of the initial bitrate estimate to apply.
     *
     * @param initialBitrateEstimateFraction the fraction to apply.
     * @return This builder.
     */
    public Builder setInitialBitrateEstimateFraction(float initialBitrateEstimateFraction) {
      // The fraction must lie in the range (0, 1].
      Assertions.checkArgument(initialBitrateEstimateFraction > 0 && initialBitrateEstimateFraction <= 1.0f);
      this.initialBitrateEstimateFraction = initialBitrateEstimateFraction;
      return this;
    }

    /** Creates a {@link HeuristicsBandwidthEstimator} instance. */
    public HeuristicsBandwidthEstimator build() {
      return new HeuristicsBandwidthEstimator(this);
    }
  }
}
