/*
 * Turns the player's callbacks into optional Kotlin function callbacks that the owner sets and
 * reads through the accessors. NBCExoPlayer creates one instance and adds it to its wrapped
 * player, so every state change, isPlaying change and error of that player arrives here. Each slot
 * holds a single callback: setting it again replaces the old one, and null silences that event.
 */
package com.cylara.video;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Player listener of NBCExoPlayer: hands each playback state (idle, buffering, ready, ended) and
 * playback errors to the callback set for it, and keeps the attached view's screen on while
 * playing.
 */
public class NBCExoPlayerListener implements Player.Listener {

    /**
     * Null until setView is called; while null, isPlaying changes touch no screen-on flag.
     */
    @Nullable private View view;
    @Nullable private Function0<Unit> idleListener;
    @Nullable private Function0<Unit> bufferingListener;
    @Nullable private Function0<Unit> readyListener;
    @Nullable private Function0<Unit> endedListener;
    /**
     * The wildcard type lets a callback that accepts a wider type than PlaybackException be set
     * here.
     */
    @Nullable private Function1<? super PlaybackException, Unit> errorListener;

    public void setView(@Nullable View view) { this.view = view; }

    @Nullable public Function0<Unit> getIdleListener() { return idleListener; }
    public void setIdleListener(@Nullable Function0<Unit> listener) { idleListener = listener; }

    @Nullable public Function0<Unit> getBufferingListener() { return bufferingListener; }
    public void setBufferingListener(@Nullable Function0<Unit> listener) { bufferingListener = listener; }

    @Nullable public Function0<Unit> getReadyListener() { return readyListener; }
    public void setReadyListener(@Nullable Function0<Unit> listener) { readyListener = listener; }

    @Nullable public Function0<Unit> getEndedListener() { return endedListener; }
    public void setEndedListener(@Nullable Function0<Unit> listener) { endedListener = listener; }

    @Nullable public Function1<? super PlaybackException, Unit> getErrorListener() { return errorListener; }
    public void setErrorListener(@Nullable Function1<? super PlaybackException, Unit> listener) { errorListener = listener; }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Stays null for any state outside the four constants, so an unknown state calls nothing.
        Function0<Unit> listener = null;
        switch (playbackState) {
            case Player.STATE_IDLE: listener = idleListener; break;
            case Player.STATE_BUFFERING: listener = bufferingListener; break;
            case Player.STATE_READY: listener = readyListener; break;
            case Player.STATE_ENDED: listener = endedListener; break;
        }
        // A state whose slot is empty is simply dropped, as the switch leaves the local null.
        if (listener != null) listener.invoke();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Passing false when playback pauses, buffers or ends lets the screen time out again.
        if (view != null) view.setKeepScreenOn(isPlaying);
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        // Without a callback the error goes nowhere from this listener.
        if (errorListener != null) errorListener.invoke(error);
    }
}
