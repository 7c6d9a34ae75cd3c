/*
 * Sends work from per-priority executors through one shared priority queue. A dispatcher thread
 * takes the most urgent queued runnable and hands it to the single-thread executor registered for
 * its priority. That executor runs it and records how long it waited. Each priority's wait figures
 * are logged at most every five seconds.
 */
package com.brarelia.newsappcommon.utils

import android.util.SparseArray

import com.brarelia.newsappcommon.instrumentation.NBCLog

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.PriorityBlockingQueue

import kotlin.concurrent.thread

class SimplePriorityScheduler (private val threadName: String) {
    internal class PrioritizedRunnable(val priority: Int, private val r: Runnable) : Comparable<PrioritizedRunnable>, Runnable by r  {
        // this takes the opposite of priority values, because bigger is more urgent
        override fun compareTo(other: PrioritizedRunnable) = other.priority - priority
    }

    internal val runQueue = PriorityBlockingQueue<PrioritizedRunnable>()

    private val executors = SparseArray<Executor>()

    init {
        thread(true, false, null, threadName) {
            try {
                while (true) {
                    val runnable = runQueue.take()
                    // An executor must already be registered for this priority;
                    // executorWithPriority registers one before returning.
                    executors[runnable.priority]!!.execute(runnable)
                }
            } catch (e: InterruptedException) {
                NBCLog.d("NBCModelStore", "Shutting down priority scheduler")
            }
        }
    }
    internal val datas = mutableListOf<DelayData>()
    class DelayData(val priority: Int, count: Int = 0, delay: Long = 0L, max: Long = 0L) {
        var count = count
            private set
        var delay = delay
            private set
        var max = max
            private set

        fun addDelay(delay: Long) {
            count++
            this.delay += delay
            max = Math.max(max, delay)
        }
    }
    private var lastReport = 0L
    private val reportFreq = 5000L

    internal fun maybeReport() {
        if (System.currentTimeMillis() > lastReport + reportFreq) {
            lastReport = System.currentTimeMillis()
            NBCLog.d("Scheduler-$threadName", "Latency States:")
            synchronized(datas) { datas.forEach {
                // Integer average: delays of 10, 20 and 60 ms give 30 ms, with a max of 60.
                val averageDelay = if (it.count == 0) 0L else it.delay / it.count
                NBCLog.d("Scheduler-$threadName", "[ Pri ${it.priority} | ${it.count} events | Avg ${averageDelay}ms | Max ${it.max}ms ] ")
            } }
        }
    }

    fun executorWithPriority(priority: Int): Executor {
        val datum = DelayData(priority)
        val executor = Executor { runnable ->
            val scheduled = System.currentTimeMillis()
            runQueue.add(PrioritizedRunnable(priority, Runnable {
                val run = System.currentTimeMillis()
                datum.addDelay(run - scheduled)
                runnable.run()
                maybeReport()
            }))
        }

        synchronized(datas) { datas.add(datum) }
        // Reusing a priority replaces its executor, but the earlier DelayData stays in the list.
        executors.put(priority, Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "$threadName($priority)").apply {
                // Thread.setPriority rejects values outside 1..10, so the priority must fall in
                // that range.
                this.priority = priority
            }
        })
        return executor
    }
}
