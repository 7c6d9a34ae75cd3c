package com.cylara.utils

import android.os.Handler
import android.os.Looper
import androidx.core.content.edit
import com.cylara.injection.AppModule

/**
 * Runs onTimerAction every interval minutes on the main thread. The time of the last run is kept in
 * the shared preferences under id, so update() (resuming) runs the action at once only when a
 * whole interval has passed since then, else waits for the rest of it.
 */
class NBCTimer(
    private val id: String,
    interval: Int,
    private val onTimerAction: () -> Unit
) {
    private val intervalMs = interval * 60_000L
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            AppModule.sharedPreferences.edit { putLong(id, System.currentTimeMillis()) }
            onTimerAction()
            handler.postDelayed(this, intervalMs)
        }
    }

    /** Counts a run now and schedules the next one an interval later. */
    fun start() {
        cancel()
        AppModule.sharedPreferences.edit { putLong(id, System.currentTimeMillis()) }
        handler.postDelayed(tick, intervalMs)
    }

    fun update() {
        cancel()
        val elapsed = System.currentTimeMillis() - AppModule.sharedPreferences.getLong(id, 0L)
        handler.postDelayed(tick, (intervalMs - elapsed).coerceAtLeast(0L))
    }

    fun cancel() {
        handler.removeCallbacks(tick)
    }
}
