/*
 * Handles events during normal playback. Entry notifies PLAYING, sets enteredPlayingState and
 * clears the retrying flag that StateRetrying sets. Every move out except live preroll recovery
 * and retrying writes a bookmark first: end-of-stream for errors and stops, midstream for pause,
 * finish, seek and rebuffer. Seek and rebuffer also start the timer and report buffering to the
 * addon manager before their transitions.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.exception.SessionError
import com.sky.core.player.sdk.sessionController.SessionStatus

internal class StatePlaying(private val stateMachine: StateMachine) : State {

    override fun becomeActive() {
        stateMachine.notify(SessionStatus.PLAYING)
        stateMachine.enteredPlayingState = true
        stateMachine.retrying = false
    }

    /**
     * A play event while already playing is ignored, so PLAYING is not notified again and no
     * transition happens.
     */
    override fun playerPlaying() = Unit

    override fun playbackPosition(): Int? = stateMachine.timelineCurrentPosition()

    override fun playerErrored(playerError: SessionError) = with(stateMachine) {
        setEndOfStreamBookmark()
        transitionTo(StateErrored(this, playerError))
    }

    override fun playerStopped() = with(stateMachine) {
        setEndOfStreamBookmark()
        transitionTo(StateKilled(this))
    }

    override fun playerExternalDisplayPresent(playerError: SessionError) = playerErrored(playerError)

    override fun playerRebuffering() = with(stateMachine) {
        setMidstreamBookmark()
        startTimer()
        addonManagerNativePlayerIsBuffering()
        transitionTo(StateRebuffering(this))
    }

    override fun livePrerollRecovery() = with(stateMachine) {
        startTimer()
        transitionTo(StateLivePrerollRecovery(this))
    }

    override fun playerPaused() = with(stateMachine) {
        setMidstreamBookmark()
        addonManagerNativePlayerWillPause()
        transitionTo(StatePaused(this))
    }

    override fun playerFinished() = with(stateMachine) {
        setMidstreamBookmark()
        transitionTo(StateFinished(this))
    }

    override fun playerSeeking() = with(stateMachine) {
        setMidstreamBookmark()
        startTimer()
        addonManagerNativePlayerIsBuffering()
        transitionTo(StateSeeking(this))
    }

    /**
     * Retrying notifies REBUFFERING instead of starting the timer; the timer is started later,
     * when StateRetrying receives makingPlayoutRequest.
     */
    override fun playerRetrying() = with(stateMachine) {
        notify(SessionStatus.REBUFFERING)
        addonManagerNativePlayerIsBuffering()
        transitionTo(StateRetrying(this))
    }
}
