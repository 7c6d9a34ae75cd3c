/*
 * Exposes the track data behind an object through one getter.
 */
package com.comcast.helio.track;

public interface TrackInfo {
   TrackData getTrackData();
}
