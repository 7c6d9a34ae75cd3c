// Stand-in for the velnodex SDK player states (not served by Maven Central).
package com.velnodex.hls.player;

public enum PlaybackState {
    INITIALISING,
    PLAYING,
    PAUSED,
    STOPPED,
    BUFFERING_START,
    BUFFERING_END,
    PLAYHEAD_UPDATE
}
