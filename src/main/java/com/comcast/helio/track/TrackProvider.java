/*
 * Reports the available audio, text and video tracks and the currently selected ones, including an
 * uncapped audio track.
 */
package com.comcast.helio.track;

import java.util.List;

public interface TrackProvider {
   List getAvailableAudioTracks();

   List getAvailableTextTracks();

   List getAvailableVideoTracks();

   AudioTrack getCurrentAudioTrack();

   TextTrack getCurrentTextTrack();

   AudioTrack getCurrentUncappedAudioTrack();

   VideoTrack getCurrentVideoTrack();
}
