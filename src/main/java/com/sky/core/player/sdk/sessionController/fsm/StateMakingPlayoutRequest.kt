/*
 * Tracks the session while the playout request is outstanding: entry sets the session state code
 * to OVP, and every outgoing event first records the OVP Responded startup milestone, then passes
 * a newly built next state to transitionTo. Fetching ads, activating DRM and waiting for user
 * input each also record the next phase's starting milestone before the move, while errors and
 * stops go straight to the errored or killed state.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.common.SessionStateCode
import com.sky.core.player.sdk.exception.SessionError
import com.sky.core.player.sdk.log.Event
import com.sky.core.player.sdk.log.MonitoringEventType
import com.sky.core.player.sdk.log.RequestEventType

internal class StateMakingPlayoutRequest(private val stateMachine: StateMachine) :
    State {

    override fun becomeActive() {
        stateMachine.sessionStateCode = SessionStateCode.OVP
    }

    override fun fetchingAds() {
        stateMachine.startupMilestone(Event.OVP(RequestEventType.Responded))
        stateMachine.startupMilestone(Event.Ads(RequestEventType.Requesting))
        stateMachine.transitionTo(StateFetchingAds(stateMachine))
    }

    /**
     * No playback position exists before playout starts, so null is returned.
     */
    override fun playbackPosition(): Int? = null

    override fun playerErrored(playerError: SessionError) {
        stateMachine.startupMilestone(Event.OVP(RequestEventType.Responded))
        stateMachine.transitionTo(StateErrored(stateMachine, playerError))
    }

    override fun playerStopped() {
        stateMachine.startupMilestone(Event.OVP(RequestEventType.Responded))
        stateMachine.transitionTo(StateKilled(stateMachine))
    }

    /**
     * An external display is treated as an error, so it records the same milestone and ends in
     * StateErrored.
     */
    override fun playerExternalDisplayPresent(playerError: SessionError) = playerErrored(playerError)

    override fun activatingDRM() {
        stateMachine.startupMilestone(Event.OVP(RequestEventType.Responded))
        stateMachine.startupMilestone(Event.DRM(RequestEventType.Requesting))
        stateMachine.transitionTo(StateActivatingDRM(stateMachine))
    }

    override fun waitingForUserInput() {
        stateMachine.startupMilestone(Event.OVP(RequestEventType.Responded))
        stateMachine.startupMilestone(Event.Monitoring(MonitoringEventType.Paused))
        stateMachine.transitionTo(StateWaitingForPIN(stateMachine))
    }
}
