package com.brarelia.tv.util

import android.os.Handler
import com.brarelia.tv.injection.D

/**
 * While started and enabled, posts an IdleTickEvent with the time since the last (re)start on the
 * event bus every second; the activity hides its overlays once enough idle time has passed.
 */
class IdleTimer(private val handler: Handler) {
    var enabled = false
    private var startedAt = 0L

    private val tick = object : Runnable {
        override fun run() {
            D.I().eventBus.post(IdleTickEvent(System.currentTimeMillis() - startedAt))
            handler.postDelayed(this, TICK_MS)
        }
    }

    fun start() {
        if (!enabled) return
        handler.removeCallbacks(tick)
        startedAt = System.currentTimeMillis()
        handler.postDelayed(tick, TICK_MS)
    }

    fun stop() = handler.removeCallbacks(tick)

    fun restart() {
        stop()
        start()
    }

    class IdleTickEvent(@JvmField val elapsedMs: Long)

    companion object {
        const val TICK_MS = 1000L
    }
}
