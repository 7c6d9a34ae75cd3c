/*
 * A track that also reports its bitrate as an int.
 */
package com.comcast.helio.track;

public interface VideoTrack extends Track {
   int getBitrate();
}
