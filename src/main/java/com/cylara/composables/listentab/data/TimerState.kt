/*
 * Closed set of singleton states, so a when over them can be exhaustive.
 */
package com.cylara.composables.listentab.data

sealed interface TimerState {
    object RUNNING : TimerState
    object STOPPED : TimerState
    object PAUSED : TimerState
}
