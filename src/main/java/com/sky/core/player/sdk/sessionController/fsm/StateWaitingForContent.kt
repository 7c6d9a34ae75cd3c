/*
 * Waits for content after notifying WAITING_FOR_CONTENT on entry. From here the session either
 * loads directly, starting the timer and reporting buffering to the addon manager, or first
 * initialises the addon manager after recording the Addon Loading milestone. Errors, external
 * displays and stops end in the errored or killed state.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.exception.SessionError
import com.sky.core.player.sdk.log.AddonEventType
import com.sky.core.player.sdk.log.Event
import com.sky.core.player.sdk.sessionController.SessionStatus

internal class StateWaitingForContent(private val stateMachine: StateMachine) :
    State {

    override fun becomeActive() {
        stateMachine.notify(SessionStatus.WAITING_FOR_CONTENT)
    }

    override fun playerErrored(playerError: SessionError) = stateMachine.transitionTo(StateErrored(stateMachine, playerError))

    override fun playerExternalDisplayPresent(playerError: SessionError) = playerErrored(playerError)

    override fun playerStopped() = stateMachine.transitionTo(StateKilled(stateMachine))

    override fun playerLoading() {
        stateMachine.startTimer()
        stateMachine.addonManagerNativePlayerIsBuffering()
        stateMachine.transitionTo(StateLoading(stateMachine))
    }

    override fun addonManagerInit() = with(stateMachine) {
        startupMilestone(Event.Addon(AddonEventType.Loading))
        transitionTo(StateAddonManagerInit(this))
    }

    /**
     * Nothing is playing yet, so the position is null.
     */
    override fun playbackPosition(): Int? = null
}
