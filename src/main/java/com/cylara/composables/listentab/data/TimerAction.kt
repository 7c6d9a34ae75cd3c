/*
 * Closed set of singleton commands that a timer can receive.
 */
package com.cylara.composables.listentab.data

sealed interface TimerAction {
    object Start : TimerAction
    object Pause : TimerAction
    object Reset : TimerAction

    object Restart : TimerAction
}
