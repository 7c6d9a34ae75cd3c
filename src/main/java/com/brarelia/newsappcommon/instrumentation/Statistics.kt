/*
 * Keeps a rolling window of the newest 50 samples for each named set, and on report logs count,
 * average, median, maximum and minimum.
 */
package com.brarelia.newsappcommon.instrumentation

import java.util.concurrent.ConcurrentHashMap

class Statistics {
    private val windowSize = 50
    private val sampleSets = ConcurrentHashMap<String, MutableList<Long>>()

    private fun sampleSet(setName: String): MutableList<Long> = sampleSets.getOrPut(setName) { mutableListOf<Long>() }

    fun addSample(setName: String, value: Long) {
        val set = sampleSet(setName)
        set.add(value)
        // The 51st sample evicts the oldest, keeping the window at 50.
        if (set.size > windowSize) {
            set.removeAt(0)
        }
    }

    fun report(setName: String) {
        val set = sampleSet(setName)
        val count = set.size
        val avg = if (set.size == 0) 0 else (set.sum() / set.size)
        val max = set.maxOrNull()
        val min = set.minOrNull()
        // For even counts this picks the upper middle: [1, 2, 3, 4] gives index 2, value 3.
        val median = if (set.size == 0) 0L else set.sorted().get(set.size / 2)

        NBCLog.d("STATS-$setName", "Samples: $count, avg: $avg, median: $median, max: $max, min: $min")
    }

}
