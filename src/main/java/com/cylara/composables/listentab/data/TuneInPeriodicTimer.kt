/*
 * Counts elapsed seconds in a coroutine launched on the given scope. Each pass of the loop adds
 * one second and then waits one second. start launches that loop only if the timer is not already
 * running. reset zeroes the count, cancels the loop and marks the timer stopped, while restart
 * zeroes the count and leaves the loop running. Callers read time in whole seconds and call
 * isRunning to see whether counting is active.
 */
package com.cylara.composables.listentab.data

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TuneInPeriodicTimer(
    coroutineScope: CoroutineScope
) : CoroutineScope by coroutineScope {

    private var state: TimerState = TimerState.STOPPED

    private var timerJob: Job? = null
    private var _time = 0L
    /**
     * Stored in milliseconds, so 3000 reads as 3.
     */
    val time: Long get() = TimeUnit.MILLISECONDS.toSeconds(_time)

    private fun tick() {
        // This guard stops a second start from launching a parallel loop that would double the
        // count.
        if (state is TimerState.RUNNING) return
        state = TimerState.RUNNING
        timerJob = launch {
            state = TimerState.RUNNING
            while (isActive) {
                // The increment comes before the delay, so time reads 1 as soon as the loop first
                // runs.
                _time += TimeUnit.SECONDS.toMillis(1)
                state = TimerState.RUNNING
                delay(TimeUnit.SECONDS.toMillis(1))
            }
        }
    }

    private fun doActionOf(action: TimerAction) {
        when (action) {
            is TimerAction.Pause -> {
                timerJob?.cancel()
                state = TimerState.PAUSED
            }

            is TimerAction.Reset -> {
                _time = 0L
                timerJob?.cancel()
                state = TimerState.STOPPED
            }

            is TimerAction.Start -> tick()
            is TimerAction.Restart -> { _time = 0L }
        }
    }

    fun reset() = doActionOf(TimerAction.Reset)

    fun start() = doActionOf(TimerAction.Start)

    fun restart() = doActionOf(TimerAction.Restart)

    fun isRunning() = state is TimerState.RUNNING

    companion object
}
