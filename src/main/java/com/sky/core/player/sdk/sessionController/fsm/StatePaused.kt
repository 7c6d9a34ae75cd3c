/*
 * Handles events while playback is paused, notifying PAUSED on entry and reporting the timeline
 * position on request. Errors and stops set an end-of-stream bookmark before moving to the errored
 * or killed state. Resuming play sets a midstream bookmark, stops the timer and tells the addon
 * manager before moving to StatePlaying. Rebuffering, retrying and live preroll recovery start the
 * timer or report buffering before their transitions.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.exception.SessionError
import com.sky.core.player.sdk.sessionController.SessionStatus

internal class StatePaused(private val stateMachine: StateMachine) : State {

    override fun becomeActive() = stateMachine.notify(SessionStatus.PAUSED)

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
        startTimer()
        addonManagerNativePlayerIsBuffering()
        transitionTo(StateRebuffering(this))
    }

    override fun playerPlaying() = with(stateMachine) {
        setMidstreamBookmark()
        stopTimer()
        addonManagerNativePlayerWillPlay()
        transitionTo(StatePlaying(this))
    }

    /**
     * Seeking from pause moves on without a bookmark or timer start, unlike seeking from
     * StatePlaying.
     */
    override fun playerSeeking() = with(stateMachine) {
        transitionTo(StateSeeking(this))
    }

    override fun playerRetrying() = with(stateMachine) {
        notify(SessionStatus.REBUFFERING)
        addonManagerNativePlayerIsBuffering()
        transitionTo(StateRetrying(this))
    }

    override fun livePrerollRecovery() = with(stateMachine) {
        startTimer()
        transitionTo(StateLivePrerollRecovery(this))
    }

    /**
     * A repeated pause is ignored and the session stays in this state.
     */
    override fun playerPaused() = Unit
}
