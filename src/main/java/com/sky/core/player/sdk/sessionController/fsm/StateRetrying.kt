/*
 * Holds the session while playback is retried: entry sets the retrying flag, and a new playout
 * request starts the timer, runs bufferingAfterRetryLambda and returns to
 * StateMakingPlayoutRequest. Errors and stops clear the flag before ending the session.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.exception.SessionError

internal class StateRetrying(private val stateMachine: StateMachine) : State {

    override fun becomeActive() {
        stateMachine.retrying = true
    }

    override fun makingPlayoutRequest() = with(stateMachine) {
        startTimer()
        bufferingAfterRetryLambda.invoke()
        transitionTo(StateMakingPlayoutRequest(this))
    }

    /**
     * No position is reported while a retry is in progress.
     */
    override fun playbackPosition(): Int? = null

    override fun playerErrored(playerError: SessionError) = with(stateMachine) {
        retrying = false
        transitionTo(StateErrored(this, playerError))
    }

    override fun playerStopped() = with(stateMachine) {
        retrying = false
        transitionTo(StateKilled(this))
    }

    override fun playerExternalDisplayPresent(playerError: SessionError) = playerErrored(playerError)
}
