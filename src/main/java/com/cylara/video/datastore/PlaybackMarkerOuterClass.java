/*
 * Non-instantiable holder class for the playback marker definitions.
 */
package com.cylara.video.datastore;

public final class PlaybackMarkerOuterClass {
    private PlaybackMarkerOuterClass() {
    }
}
