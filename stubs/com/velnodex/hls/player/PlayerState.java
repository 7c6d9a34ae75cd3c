// Stand-in for the velnodex SDK player state event payload (not served by Maven Central).
package com.velnodex.hls.player;

public class PlayerState {
    private final PlaybackState mPlaybackState;
    private final Integer mPlaybackPosition;
    private final boolean mTouched;

    public PlayerState(PlaybackState state, Integer position, boolean touched) {
        mPlaybackState = state;
        mPlaybackPosition = position;
        mTouched = touched;
    }

    public PlaybackState getPlaybackState() {
        return mPlaybackState;
    }

    public Integer getPlaybackPosition() {
        return mPlaybackPosition;
    }

    public boolean isTouched() {
        return mTouched;
    }
}
