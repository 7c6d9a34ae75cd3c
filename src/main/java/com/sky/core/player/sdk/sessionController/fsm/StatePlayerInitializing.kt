/*
 * Sets the session state code to PlayerEngineItem on entry and waits for the player to start
 * loading. Stops and errors, external displays included, end in the killed or errored state.
 * Loading starts the timer, reports buffering to the addon manager and records the PEI Loading
 * milestone before moving to StateLoading.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.common.SessionStateCode
import com.sky.core.player.sdk.exception.SessionError
import com.sky.core.player.sdk.log.Event
import com.sky.core.player.sdk.log.PlayerEngineEventType

internal class StatePlayerInitializing(private val stateMachine: StateMachine) :
    State {
    override fun becomeActive() {
        stateMachine.sessionStateCode = SessionStateCode.PlayerEngineItem
    }

    override fun playerStopped() = stateMachine.transitionTo(StateKilled(stateMachine))

    override fun playerErrored(playerError: SessionError) =
        stateMachine.transitionTo(StateErrored(stateMachine, playerError))

    override fun playerExternalDisplayPresent(playerError: SessionError) =
        playerErrored(playerError)

    override fun playerLoading() = stateMachine.let { stateMachine ->
        stateMachine.startTimer()
        stateMachine.addonManagerNativePlayerIsBuffering()
        stateMachine.startupMilestone(Event.PEI(PlayerEngineEventType.Loading))
        stateMachine.transitionTo(StateLoading(stateMachine))
    }
}
