package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

/**
 * Encapsulates producer reference time metadata.
 */
public final class ProducerReferenceTime {
  /**
   * Specifies a type of producer reference time.
   */
  public final int type;

  /**
   * The track ID with which to correlate producer reference time.
   */
  public final int referenceTrackId;

  /** The NTP timestamp of the producer reference time. */
  public final long ntpTimestamp;

  /** The media time of the producer reference time, in timescale units. */
  public final long mediaTime;

  /** Expresses timestamp values per second. */
  public final long timescale;

  /** The format for which this producer reference time was updated. */
  public final Format format;

  /**
   * @param type See {@link #type}.
   * @param referenceTrackId See {@link #referenceTrackId}.
   * @param ntpTimestamp See {@link #ntpTimestamp}.
   * @param mediaTime See {@link #mediaTime}.
   * @param timescale See {@link #timescale}.
   * @param format See {@link #format}.
   */
  public ProducerReferenceTime(
      int referenceTrackId,
      long ntpTimestamp,
      long mediaTime,
      long timescale,
      int type,
      Format format) {
    // The constructor parameter order (track id, ntp, media time, timescale, type, format) differs
    // from the field order, with type passed fifth.
    this.referenceTrackId = referenceTrackId;
    this.ntpTimestamp = ntpTimestamp;
    this.mediaTime = mediaTime;
    this.timescale = timescale;
    this.type = type;
    this.format = format;
  }

  @Override
  public String toString() {
    // Media time in seconds is mediaTime / timescale. For example, 180000 at a timescale of 90000
    // is 2 s.
    return "ProducerReferenceTime{"
        + "referenceTrackId="
        + referenceTrackId
        + ", ntpTimestamp="
        + ntpTimestamp
        + ", mediaTime="
        + mediaTime
        + ", timescale="
        + timescale
        + ", type="
        + type
        + ", format="
        + format
        + '}';
  }
}
