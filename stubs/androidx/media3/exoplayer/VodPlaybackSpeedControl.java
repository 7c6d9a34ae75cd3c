// Stand-in for the forked player's VOD speed control interface (not in the served media3): the member its implementations give.
package androidx.media3.exoplayer;

public interface VodPlaybackSpeedControl {
  float getAdjustedPlaybackSpeed(long totalBufferedDurationUs);
}
