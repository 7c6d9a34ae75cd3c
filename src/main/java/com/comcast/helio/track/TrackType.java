/*
 * Names the track kinds (unknown, audio, video and text), with a cached entries list.
 */
package com.comcast.helio.track;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TrackType {
   UNKNOWN,
   AUDIO,
   VIDEO,
   TEXT;

   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
