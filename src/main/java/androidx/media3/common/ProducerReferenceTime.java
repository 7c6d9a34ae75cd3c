package androidx.media3.common;

/** Producer reference time information. */
public final class ProducerReferenceTime {

  /**
   * The id of the track for which this producer reference time is representing the presentation
   * time.
   */
  public final int referenceTrackId;
  /** The NTP timestamp for the last presented segment. */
  public final long ntpTimestamp;
  /** The presentation media time. */
  public final long mediaTime;
  /** The timescale for the given media time. */
  public final long timescale;
  /** The type for this producer reference time. */
  public final int type;
  /** The {@link Format} metadata associated with this producer reference time. */
  public final Format format;

  /**
   * Creates an instance.
   *
   * @param referenceTrackId The id of the track for which this producer reference time is
   *     representing the presentation time.
   * @param ntpTimestamp The NTP timestamp for the last presented segment.
   * @param mediaTime The presentation media time.
   * @param timescale The timescale for the given media time.
   * @param type The type for this producer reference time.
   * @param format The {@link Format} metadata associated with this producer reference time.
   */
  public ProducerReferenceTime(
      int referenceTrackId,
      long ntpTimestamp,
      long mediaTime,
      long timescale,
      int type,
      Format format) {
    // Fields are stored as given with no validation; format may be null and timescale may be zero.
    this.referenceTrackId = referenceTrackId;
    this.ntpTimestamp = ntpTimestamp;
    this.mediaTime = mediaTime;
    this.timescale = timescale;
    this.type = type;
    this.format = format;
  }

  /**
   * Built by string concatenation, so a null format prints as "null" rather than throwing.
   */
  @Override
  public String toString() {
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
