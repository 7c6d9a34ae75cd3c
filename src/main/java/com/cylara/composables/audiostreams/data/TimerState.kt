/*
 * Three singleton timer states, sealed so when-expressions can match exhaustively.
 */
package com.cylara.composables.audiostreams.data

sealed interface TimerState {
    object RUNNING : TimerState

    object PAUSED : TimerState

    object STOPPED : TimerState
}
