/*
 * Base for adaptive track selections that can narrow their formats to those within a bitrate and
 * resolution cap read from a video quality selector. getCappedIndex finds and caches the first
 * format index that fits the caps, and length() then shrinks by that index. Selection changes are
 * published as AdaptiveTrackSelectionInfo records, assembled with their Builder and posted to each
 * listener on its own handler. The Factory can hold a callback that runs on each selection a
 * subclass hands to continueWith.
 */
package androidx.media3.exoplayer.trackselection;

import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.trackselection.seamless.ExoResolution;
import androidx.media3.exoplayer.trackselection.seamless.ExoVideoQualitySelector;
import androidx.media3.exoplayer.util.RunAfter;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/** A base class for adaptive {@link TrackSelection} implementations. */
public abstract class AdaptiveBaseTrackSelection extends BaseTrackSelection {

  /**
   * Null whenever type is not 0, whatever selector was passed; getMaximumBitrate and
   * getMaximumResolution then return null.
   */
  protected final ExoVideoQualitySelector videoQualitySelector;


  /**
   * C.INDEX_UNSET means no cap is in force; otherwise it is the index length() subtracts.
   */
  private int currentCappedFormatIndex = C.INDEX_UNSET;
  /**
   * The caps used for the cached index, compared on each call to skip recomputing it.
   */
  private @Nullable Integer currentMaxBitrateCap = null;
  private @Nullable ExoResolution currentMaxResolutionCap = null;

  public AdaptiveBaseTrackSelection(
      TrackGroup group,
      int[] tracks,
      int type,
      boolean shouldTranscode,
      ExoVideoQualitySelector videoQualitySelector
  ) {
    super(group, tracks, type, shouldTranscode);
    // For any type other than 0 the given selector is dropped, so no cap applies to this
    // selection.
    if ( type != 0 ) {
      videoQualitySelector = null;
    }
    this.videoQualitySelector = videoQualitySelector;
  }

  @Override
  public final int length() {
    int currentCappedFormatIndex = this.currentCappedFormatIndex;
    if (currentCappedFormatIndex == C.INDEX_UNSET) {
      return super.length();
    }
    // For example, with 5 formats and a capped index of 2, length() reports 3.
    return super.length() - currentCappedFormatIndex;
  }

  /**
   * Adds a listener to receive events from this selection.
   *
   * @param eventHandler The handler on which to call the listener.
   * @param eventListener The listener.
   */
  public void addListener(Handler eventHandler, EventListener eventListener) {
    eventDispatcher.addListener(eventHandler, eventListener);
  }

  /**
   * Instance fields initialise before the constructor body runs, so the dispatcher exists by the
   * time addListener can be called.
   */
  private final EventListener.EventDispatcher eventDispatcher = new EventListener.EventDispatcher();

  /** Notifies the registered listeners that the adaptive track selection changed. */
  protected void notifyAdaptiveTrackSelectionChanged(AdaptiveTrackSelectionInfo e) {
    eventDispatcher.notifyAdaptiveTrackSelectionChanged(e);
  }

  protected @Nullable Integer getMaximumBitrate() {
    return videoQualitySelector != null
        ? videoQualitySelector.getMaximumVideoBitrate()
        : null;
  }

  protected @Nullable ExoResolution getMaximumResolution() {
    return videoQualitySelector != null
        ? videoQualitySelector.getMaximumVideoResolution()
        : null;
  }

  /**
   * Returns the first index whose format fits both caps, or the last index if none fits, and
   * caches the result with the caps. With both caps null it clears the cache and returns
   * C.INDEX_UNSET.
   */
  protected final int getCappedIndex(@Nullable Integer maxBitrateCap, @Nullable ExoResolution maxResolutionCap) {

    if ( maxBitrateCap == null && maxResolutionCap == null ) {
      this.currentMaxBitrateCap = null;
      this.currentMaxResolutionCap = null;
      return this.currentCappedFormatIndex = C.INDEX_UNSET;
    }

    // The same caps as last time return the cached index without scanning the formats again.
    if ( Util.areEqual(maxBitrateCap, this.currentMaxBitrateCap)
        && Util.areEqual(maxResolutionCap, this.currentMaxResolutionCap) )
    {
      return this.currentCappedFormatIndex;
    }


    int lastKnownIdealCappedIndex = 0;

    // Scans the full length field, not the capped length(). For example, with bitrates 5M, 3M and
    // 1M and a 3.5M cap, index 0 is recorded and skipped, index 1 fits and is returned.
    for ( int f = 0; f < length; f++ ) {

      // The first format within both caps is chosen; if none fits, the last format is used.

      final Format format = getFormat(f);

      boolean withinBitrateCap = true;
      boolean withinResolutionCap = true;

      if (maxBitrateCap != null) {
        withinBitrateCap = maxBitrateCap >= format.bitrate;
      }

      if (maxResolutionCap != null) {
        // Height is always checked against the resolution cap; width only when the cap gives one.
        withinResolutionCap = maxResolutionCap.heightPixels >= format.height;
        if (withinResolutionCap && maxResolutionCap.widthPixels != null) {
          withinResolutionCap = maxResolutionCap.widthPixels >= format.width;
        }
      }

      if (!withinBitrateCap || !withinResolutionCap) {
        lastKnownIdealCappedIndex = f;
        continue;
      }

      lastKnownIdealCappedIndex = f;
      break;
    }

    // The cache is stored only after a full computation, so the next call with equal caps reuses
    // it.
    this.currentMaxBitrateCap = maxBitrateCap;
    this.currentMaxResolutionCap = maxResolutionCap;

    return this.currentCappedFormatIndex = lastKnownIdealCappedIndex;
  }

  
  // Internal methods.

  /**
   * Populates {@code builder} with all excluded flags of the current selection.
   *
   * @param builder The builder to populate.
   * @param nowMs The time to use to determine whether the exclusion is still active.
   */
  protected final void populateExcludedTracks(
      AdaptiveTrackSelectionInfo.Builder builder, long nowMs) {
    // Long.MIN_VALUE means no time is known, and nothing is marked.
    if (nowMs == Long.MIN_VALUE) {
      return;
    }
    // Positions in this selection are used directly as indices into the builder's excludedTracks
    // array, which has one slot per entry of the tracks it was built with.
    for (int i = 0; i < length; i++) {
      if (isTrackExcluded(i, nowMs)) {
        builder.withExcludedTrack(i);
      }
    }
  }

  /** A listener for events that occurred during track selection */
  public interface EventListener {
    /**
     * Called whenever the adaptive track selection changes.
     *
     * @param e The selection info.
     */
    void onAdaptiveTrackSelectionChanged(AdaptiveTrackSelectionInfo e);

    /** A dispatcher for {@link EventListener} events. */
    final class EventDispatcher {

      private final CopyOnWriteArrayList<EventListener.EventDispatcher.HandlerAndListener> listeners;

      public EventDispatcher() {
        this.listeners = new CopyOnWriteArrayList<>();
      }

      /**
       * Adds a listener to receive events.
       *
       * @param handler The handler on which to dispatch events.
       * @param listener The listener.
       */
      public void addListener(Handler handler, EventListener listener) {
        // Removing first keeps each listener registered once; adding it again moves it to the new
        // handler.
        removeListener(listener);
        listeners.add(
            new EventListener.EventDispatcher.HandlerAndListener(handler, listener));
      }

      /** Removes a listener, so it will not receive events. */
      public void removeListener(EventListener listener) {
        for (EventListener.EventDispatcher.HandlerAndListener handlerAndListener : listeners) {
          // Listeners are matched by identity, not equals.
          if (handlerAndListener.listener == listener) {
            // The released flag makes a notify loop that is already iterating the copy-on-write
            // snapshot skip this entry.
            handlerAndListener.release();
            listeners.remove(handlerAndListener);
          }
        }
      }

      /** Posts the selection change to every registered listener on its handler. */
      public void notifyAdaptiveTrackSelectionChanged(
          AdaptiveTrackSelectionInfo sample
      ) {
        for (EventListener.EventDispatcher.HandlerAndListener handlerAndListener : listeners) {
          if (!handlerAndListener.released) {
            // Each listener receives the same info object, posted on its own handler, so delivery
            // happens asynchronously.
            handlerAndListener.handler.post(
                () ->
                    handlerAndListener.listener.onAdaptiveTrackSelectionChanged(
                        sample
                    ));
          }
        }
      }

      private static final class HandlerAndListener {
        private final Handler handler;
        private final EventListener listener;

        private boolean released;

        public HandlerAndListener(Handler handler, EventListener listener) {
          this.handler = handler;
          this.listener = listener;
        }

        public void release() {
          released = true;
        }
      }
    }
  }

  /** A sample of track selection data. */
  public static class AdaptiveTrackSelectionInfo {

    public final TrackGroup group;

    /**
     * The track indices the info describes; excludedTracks and the track type are derived from
     * these.
     */
    public final int[] tracks;

    /**
     * Default to C.LENGTH_UNSET when the builder was not given a value.
     */
    public final long totalAllocatableBandwidth;
    public final long allocatedBandwidth;
    public final long measuredBandwidth;

    public final float bandwidthFraction;
    public final float bufferHealthTrendBitrateDropPercentage;

    public final int trackType;
    public final int idealTrackIndex;
    public final int selectedTrackIndex;
    public final int cappedTrackIndex;

    /**
     * One flag per entry of tracks; each info owns its own copy.
     */
    public final boolean[] excludedTracks;


    public final @C.SelectionReason int selectionReason;
    public final int bufferedDurationMs;

    private AdaptiveTrackSelectionInfo(
        TrackGroup group,
        int[] tracks,
        boolean[] excludedTracks,
        int trackType,
        int idealTrackIndex,
        int selectedTrackIndex,
        int cappedTrackIndex,
        int reason,
        long totalAllocatableBandwidth,
        long allocatedBandwidth,
        int bufferedDurationMs,
        long measuredBandwidth,
        float bandwidthFraction,
        float bufferHealthTrendBitrateDropPercentage
    ) {
      this.group = group;
      this.tracks = tracks;
      this.excludedTracks = excludedTracks;
      this.trackType = trackType;
      this.idealTrackIndex = idealTrackIndex;
      this.selectedTrackIndex = selectedTrackIndex;
      this.cappedTrackIndex = cappedTrackIndex;
      this.selectionReason = reason;
      this.totalAllocatableBandwidth = totalAllocatableBandwidth;
      this.allocatedBandwidth = allocatedBandwidth;
      this.bufferedDurationMs = bufferedDurationMs;
      this.measuredBandwidth = measuredBandwidth;
      this.bandwidthFraction = bandwidthFraction;
      this.bufferHealthTrendBitrateDropPercentage = bufferHealthTrendBitrateDropPercentage;
    }

    /** Builder for an {@link AdaptiveTrackSelectionInfo}. */
    public static class Builder {

      private final TrackGroup group;
      private final int[] tracks;
      private final boolean[] excludedTracks;
      private final int trackType;

      private int idealTrackIndex;
      private int selectedTrackIndex;
      private int cappedTrackIndex;
      private int selectionReason;
      private int bufferedDurationMs;
      private long totalAllocatableBandwidth;
      private long allocatedBandwidth;
      private long measuredBandwidth;
      private float bandwidthFraction;
      private float bufferHealthTrendBitrateDropPercentage;

      public Builder(TrackGroup group, int[] tracks) {
        // Tracks must be non-empty because the track type is read from the first track's format.
        Assertions.checkArgument(tracks.length > 0);

        this.idealTrackIndex = C.INDEX_UNSET;
        this.selectedTrackIndex = C.INDEX_UNSET;
        this.cappedTrackIndex = C.INDEX_UNSET;
        this.selectionReason = C.SELECTION_REASON_UNKNOWN;

        this.totalAllocatableBandwidth = C.LENGTH_UNSET;
        this.allocatedBandwidth = C.LENGTH_UNSET;
        this.bufferedDurationMs = C.INDEX_UNSET;
        // -1 marks the measured bandwidth and both fractions as not set.
        this.measuredBandwidth = -1L;
        this.bandwidthFraction = -1.0f;
        this.bufferHealthTrendBitrateDropPercentage = -1.0f;

        this.group = group;
        this.tracks = tracks;
        this.excludedTracks = new boolean[tracks.length];
        // The track type comes from the MIME type of the first track only.
        this.trackType = MimeTypes.getTrackType(group.getFormat(tracks[0]).sampleMimeType);
      }

      public Builder withIdealTrackIndex(int idealTrackIndex) {
        this.idealTrackIndex = idealTrackIndex;
        return this;
      }

      public Builder withSelectedTrackIndex(int selectedTrackIndex) {
        this.selectedTrackIndex = selectedTrackIndex;
        return this;
      }

      public Builder withExcludedTrack(int excludedTrackIndex) {
        // An index outside the tracks array throws ArrayIndexOutOfBoundsException.
        this.excludedTracks[excludedTrackIndex] = true;
        return this;
      }

      public Builder withSelectionReason(int reason) {
        this.selectionReason = reason;
        return this;
      }

      public Builder withTotalAllocatableBandwidth(long totalAllocatableBandwidth) {
        this.totalAllocatableBandwidth = totalAllocatableBandwidth;
        return this;
      }

      public Builder withAllocatedBandwidth(long allocatedBandwidth) {
        this.allocatedBandwidth = allocatedBandwidth;
        return this;
      }

      public Builder withBufferedDurationMs(int bufferedDurationMs) {
        this.bufferedDurationMs = bufferedDurationMs;
        return this;
      }

      public Builder withMeasuredBandwidth(long measuredBandwidth) {
        this.measuredBandwidth = measuredBandwidth;
        return this;
      }

      public Builder withBandwidthFraction(float bandwidthFraction) {
        this.bandwidthFraction = bandwidthFraction;
        return this;
      }

      public Builder withBufHealthTrendBitrateDropPercentage(float bufHealthTrendBitrateDropPercentage) {
        this.bufferHealthTrendBitrateDropPercentage = bufHealthTrendBitrateDropPercentage;
        return this;
      }

      public Builder withCappedTrackIndex(int index) {
        this.cappedTrackIndex = index;
        return this;
      }

      /**
       * Restores the same defaults as the constructor while keeping group, tracks and track type,
       * so one builder can be reused across selections.
       */
      public void reset() {
        this.idealTrackIndex = C.INDEX_UNSET;
        this.selectedTrackIndex = C.INDEX_UNSET;
        this.cappedTrackIndex = C.INDEX_UNSET;
        this.selectionReason = C.SELECTION_REASON_UNKNOWN;

        this.totalAllocatableBandwidth = C.LENGTH_UNSET;
        this.allocatedBandwidth = C.LENGTH_UNSET;
        this.bufferedDurationMs = C.INDEX_UNSET;
        this.measuredBandwidth = -1L;
        this.bandwidthFraction = -1.0f;
        this.bufferHealthTrendBitrateDropPercentage = -1.0f;

        Arrays.fill(this.excludedTracks, false);
      }

      /** Builds the track selection sample. */
      public AdaptiveTrackSelectionInfo build() {
        // The excludedTracks array is copied, so a later reset or withExcludedTrack on this
        // builder does not change infos already built.
        AdaptiveTrackSelectionInfo adaptiveTrackSelectionInfo = new AdaptiveTrackSelectionInfo(
            group,
            tracks,
            excludedTracks.clone(),
            trackType,
            idealTrackIndex,
            selectedTrackIndex,
            cappedTrackIndex,
            selectionReason,
            totalAllocatableBandwidth,
            allocatedBandwidth,
            bufferedDurationMs,
            measuredBandwidth,
            bandwidthFraction,
            bufferHealthTrendBitrateDropPercentage
        );

        return adaptiveTrackSelectionInfo;
      }
    }
  }

  public static abstract class Factory implements ExoTrackSelection.Factory {
    /**
     * Optional callback, null until after is called.
     */
    private RunAfter func;

    public Factory after( RunAfter cb )
    {
      this.func = cb;
      return this;
    }

    protected void continueWith( AdaptiveBaseTrackSelection selection )
    {
      // Subclass factories pass each created selection here; nothing runs when no callback was
      // set.
      if ( this.func != null )
        this.func.run(selection);
    }
  }
}
