/*
 * Picks a playback speed from the current buffered duration, with a dead band between two
 * thresholds. Below the lower threshold it returns the minimum speed, and above the upper
 * threshold it returns the maximum speed. Inside the band it returns whatever speed was chosen
 * last, so the result depends on the order of earlier calls. The Builder supplies defaults for any
 * value not set.
 */
package com.google.android.exoplayer2;

public class HeuristicsVodPlaybackSpeedControl implements VodPlaybackSpeedControl {
  private final float minPlaybackSpeed;
  private final float maxPlaybackSpeed;
  private final long minBufferedDurationUs;
  private final long maxBufferedDurationUs;
  /**
   * The last chosen speed, kept between calls so the dead band can hold the previous choice.
   */
  private float adjustedPlaybackSpeed;

  public HeuristicsVodPlaybackSpeedControl(
      float minPlaybackSpeed,
      float maxPlaybackSpeed,
      long minBufferedDurationUs,
      long maxBufferedDurationUs) {

    this.minPlaybackSpeed = minPlaybackSpeed;
    this.maxPlaybackSpeed = maxPlaybackSpeed;
    this.minBufferedDurationUs = minBufferedDurationUs;
    this.maxBufferedDurationUs = maxBufferedDurationUs;
    // Until the buffer first rises above the upper threshold, the control reports the minimum
    // speed.
    this.adjustedPlaybackSpeed = minPlaybackSpeed;
  }

  @Override
  public float getAdjustedPlaybackSpeed(long bufferedDuration) {
    // The argument is compared with the microsecond thresholds. A value exactly on either
    // threshold changes nothing. With the defaults, 40_000_000 returns 0.94 at first, 55_000_000
    // switches to 1.0, a later 40_000_000 stays at 1.0, and 25_000_000 drops back to 0.94.
    if (bufferedDuration < minBufferedDurationUs) {
      adjustedPlaybackSpeed = minPlaybackSpeed;
    } else if (bufferedDuration > maxBufferedDurationUs) {
      adjustedPlaybackSpeed = maxPlaybackSpeed;
    }
    return adjustedPlaybackSpeed;
  }

  /** A builder. */
  public static final class Builder {
    /**
     * Defaults: speeds of 0.94 and 1.0, with thresholds of 30 and 50 seconds expressed in
     * microseconds.
     */
    private float minPlaybackSpeed = 0.94f;
    private float maxPlaybackSpeed = 1.0f;
    private long minBufferedDurationUs = 30_000_000;
    private long maxBufferedDurationUs = 50_000_000;

    public Builder setMaxBufferedDurationUs(long maxBufferedDurationUs) {
      this.maxBufferedDurationUs = maxBufferedDurationUs;
      return this;
    }

    public Builder setMaxPlaybackSpeed(float maxPlaybackSpeed) {
      this.maxPlaybackSpeed = maxPlaybackSpeed;
      return this;
    }

    public Builder setMinBufferedDurationUs(long minBufferedDurationUs) {
      this.minBufferedDurationUs = minBufferedDurationUs;
      return this;
    }

    public Builder setMinPlaybackSpeed(float minPlaybackSpeed) {
      this.minPlaybackSpeed = minPlaybackSpeed;
      return this;
    }

    public HeuristicsVodPlaybackSpeedControl build() {
      return new HeuristicsVodPlaybackSpeedControl(
          minPlaybackSpeed,
          maxPlaybackSpeed,
          minBufferedDurationUs,
          maxBufferedDurationUs);
    }
  }
}
