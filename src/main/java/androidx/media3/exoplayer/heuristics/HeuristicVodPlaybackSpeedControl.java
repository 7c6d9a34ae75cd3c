package androidx.media3.exoplayer.heuristics;

import androidx.media3.exoplayer.VodPlaybackSpeedControl;

/**
 * This {@link VodPlaybackSpeedControl} is a simple heuristic implementation for directly setting
 * the playback rate.
 *
 * <p>Buffering above the maximum threshold switches to the maximum playback speed. Buffering below
 * the minimum threshold switches to the minimum playback speed. In between, the last chosen speed
 * is kept.
 *
 * <p>See {@link Builder#setMaxBufferedDurationUs(long)} and
 * {@link Builder#setMinBufferedDurationUs(long)} for configuring the thresholds and
 * {@link Builder#setMinPlaybackSpeed(float)} and {@link Builder#setMaxPlaybackSpeed(float)} for
 * configuring the speeds.
 */
public class HeuristicVodPlaybackSpeedControl implements VodPlaybackSpeedControl {
  private final float minPlaybackSpeed;
  private final float maxPlaybackSpeed;
  private final long minBufferedDurationUs;
  private final long maxBufferedDurationUs;
  private float adjustedPlaybackSpeed;

  public HeuristicVodPlaybackSpeedControl(
      float minPlaybackSpeed,
      float maxPlaybackSpeed,
      long minBufferedDurationUs,
      long maxBufferedDurationUs) {
    this.minPlaybackSpeed = minPlaybackSpeed;
    this.maxPlaybackSpeed = maxPlaybackSpeed;
    this.minBufferedDurationUs = minBufferedDurationUs;
    this.maxBufferedDurationUs = maxBufferedDurationUs;

    // Before the first call, the speed starts at the minimum, so playback is slowed until the
    // buffer rises above the maximum threshold.
    adjustedPlaybackSpeed = minPlaybackSpeed;
  }

  @Override
  public float getAdjustedPlaybackSpeed(long totalBufferedDurationUs) {
    // Both bounds are strict, so a duration exactly equal to either threshold keeps the previous
    // speed. This hysteresis relies on min being at or below max; the constructor does not check
    // that.
    if (totalBufferedDurationUs < minBufferedDurationUs) {
      adjustedPlaybackSpeed = minPlaybackSpeed;
    } else if (totalBufferedDurationUs > maxBufferedDurationUs) {
      adjustedPlaybackSpeed = maxPlaybackSpeed;
    }

    return adjustedPlaybackSpeed;
  }

  public static final class Builder {
    private float minPlaybackSpeed = 0.94f;
    private float maxPlaybackSpeed = 1f;
    /**
     * Defaults are 30 s and 50 s in microseconds. Between them the last chosen speed, 0.94 or 1.0,
     * is kept.
     */
    private long minBufferedDurationUs = 30_000_000;
    private long maxBufferedDurationUs = 50_000_000;

    public Builder setMinPlaybackSpeed(float minPlaybackSpeed) {
      this.minPlaybackSpeed = minPlaybackSpeed;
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

    public Builder setMaxBufferedDurationUs(long maxBufferedDurationUs) {
      this.maxBufferedDurationUs = maxBufferedDurationUs;
      return this;
    }

    public HeuristicVodPlaybackSpeedControl build() {
      return new HeuristicVodPlaybackSpeedControl(
          minPlaybackSpeed, maxPlaybackSpeed, minBufferedDurationUs, maxBufferedDurationUs);
    }
  }
}
