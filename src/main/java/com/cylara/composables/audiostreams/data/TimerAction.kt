/*
 * Four singleton timer commands, sealed so when-expressions can match exhaustively.
 */
package com.cylara.composables.audiostreams.data

sealed interface TimerAction {
    object Pause : TimerAction

    object Start : TimerAction

    object Reset : TimerAction

    object Restart : TimerAction
}
