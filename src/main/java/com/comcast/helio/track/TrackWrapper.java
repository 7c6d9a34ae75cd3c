/*
 * Controls track choice: selecting and clearing tracks, turning subtitles off, capping audio
 * channels and setting language preferences, plus access to a TrackProvider.
 */
package com.comcast.helio.track;

import java.util.List;

public interface TrackWrapper {
   void clearTrack(Track track);

   void disableSubtitles(boolean disable);

   TrackProvider getTrackProvider();

   void selectTrack(Track track);

   void setMaxAudioChannelCount(int maxAudioChannelCount);

   void setPreferredAudioLanguages(List preferredAudioLanguages);

   void setPreferredTextLanguage(String preferredTextLanguage);
}
