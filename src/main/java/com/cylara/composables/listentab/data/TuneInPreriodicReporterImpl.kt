/*
 * Turns playback events into listening and stream-status reports, sent through a lazily built
 * repository on the given dispatcher. A start reports the previous guide id as stopped, records
 * the new one, reports success and begins a periodic loop. A stop clears the history and reports
 * the elapsed seconds. A failure sends a fail report while the timer runs, or a failure status
 * otherwise.
 */
package com.cylara.composables.listentab.data

import com.cylara.utils.UserIdUtils
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class TuneInPreriodicReporterImpl(
    private val userIdUtils: UserIdUtils,
    scope: CoroutineScope = CoroutineScope(SupervisorJob()),
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val tuneInTimer: TuneInPeriodicTimer = TuneInPeriodicTimer(scope + dispatcher)
) : TuneInPreriodicReporter, CoroutineScope by scope {

    private var job: Job? = null

    private val tuneInReportingRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        TuneInReportingRepositoryImpl(TuneReportingApiBuilder().toggleConsoleLogging(true).build())
    }

    /**
     * Holds one entry or none, because each start removes the head before adding and each stop
     * clears the queue.
     */
    private val guideIdHistory: Queue<String> = LinkedList<String>()

    private val currentGuideId: String? get() = guideIdHistory.peek()

    override fun trigger(trigger: ReporterTriggers) {
        when(trigger) {
            is ReporterTriggers.FailedToLoad -> onFailed()
            is ReporterTriggers.Start -> onStart(trigger.guideId)
            is ReporterTriggers.Stop -> onStop(trigger.guideId)
        }
    }

    override fun destroy() {
        // With no guide id this call only clears the history, so no stop report is sent here.
        onStop()
        job?.cancel()
        // The scope is cancelled after a one-second delay, which gives reports already launched
        // time to run.
        launch(dispatcher) {
            delay(1000)
            this@TuneInPreriodicReporterImpl.cancel()
        }
    }

    private fun onStop(guideToStop: String? = null) {
        guideIdHistory.clear()
        if (guideToStop == null) return
        // The seconds are read before reset zeroes them.
        val time = tuneInTimer.time
        tuneInTimer.reset()
        launch(dispatcher) {
            tuneInReportingRepository.listeningReport(guideToStop, time, TuneInTrigger.STOP)
        }
    }

    private fun onStart(guideId: String) {
        switchStreams()
        guideIdHistory.add(guideId)
        sendStreamStatus(guideId, TuneResult.SUCCESS)
        sendPeriodicReport(guideId)
    }

    // Stops the previously playing stream, if any; an empty history is ignored.
    private fun switchStreams() = kotlin.runCatching {
        val streamToStop = guideIdHistory.remove()
        streamToStop?.let {
            onStop(it)
        }
    }

    private fun onFailed() {
        val guideId = currentGuideId ?: return
        if (tuneInTimer.isRunning()) sendFailTrigger()
        else sendStreamStatus(guideId, TuneResult.FAILURE)
    }

    private fun sendPeriodicReport(guideId: String) {
        tuneInTimer.start()
        job?.cancel()
        job = launch(dispatcher) {
            // The loop ends once a stop or failure resets the timer.
            while (isActive && tuneInTimer.isRunning()) {
                delay(TimeUnit.SECONDS.toMillis(REPORTING_INTERVAL_SECONDS))
                tuneInReportingRepository.listeningReport(
                    guideId = guideId,
                    duration = tuneInTimer.time,
                    trigger = TuneInTrigger.PERIODIC
                )
                // Zeroing after each report makes each periodic duration cover about one interval,
                // roughly 900 seconds, rather than a running total.
                tuneInTimer.restart()
            }
        }
    }

    private fun sendFailTrigger() {
        val guideId = currentGuideId ?: return
        // Cancelling first keeps the periodic loop from sending another report for this guide
        // after the failure.
        job?.cancel()
        // Read before reset, otherwise the fail report would usually carry zero.
        val time = tuneInTimer.time
        job = launch(dispatcher) {
            tuneInReportingRepository.listeningReport(
                guideId = guideId,
                duration = time,
                trigger = TuneInTrigger.FAIL
            )
        }
        tuneInTimer.reset()
    }

    private fun sendStreamStatus(guideId: String, result: TuneResult): Job {
        return launch(dispatcher) {
            tuneInReportingRepository.reportStreamStatus(guideId, result)
        }
    }

    companion object {
        private const val REPORTING_INTERVAL_SECONDS = 900L
    }
}
