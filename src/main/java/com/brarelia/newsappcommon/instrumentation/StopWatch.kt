package com.brarelia.newsappcommon.instrumentation

/**
 * Class for measuring the time between a series of events. Good for determining what parts of a
 * piece of code are slow.

 * Usage:
 *
 * myWatch.start(); // called at the beginning of whatever is being measured
 *
 * doMethod1(); // now we'll mark the time
 * myWatch.mark("doMethod1");
 *
 * doMethod2(); // and again
 * myWatch.mark("doMethod2");
 *

 * myWatch.report(); // now we print the timing info to the console/logs
 */
class StopWatch(private val tag: String, private val details: String) {

    private var start: Long = 0
    var elapsed: Long = 0
        private set
    /**
     * Keeps marks in insertion order so report prints them in sequence; marking the same tag again
     * replaces its time but keeps its place.
     */
    private val markTimes = LinkedHashMap<String, Long>()

    init {
        start = System.currentTimeMillis()
    }

    fun start() {
        start = System.currentTimeMillis()
    }

    /**
     * Mark the current time, with a given description
     * @param tag The tag for the event
     */
    fun mark(tag: String) {
        synchronized(this) {
            val now = System.currentTimeMillis()
            // The stored time comes from a second clock read, so it can be slightly later than the
            // one used for elapsed.
            markTimes.put(tag, System.currentTimeMillis())
            elapsed = now - start
        }
    }

    /**
     * Report all the timing info to the log
     */
    fun report() {
        // Adds a final END mark, so calling report twice updates END rather than adding a second
        // one.
        mark("END")
        var lastTime = start
        NBCLog.d("TIMING-" + tag, "Timing info for $details")
        for ((key, value) in markTimes) {
            // Example: start 0, marks at 30 and 50 print "30ms (30ms elapsed)" and "20ms (50ms
            // elapsed)".
            NBCLog.d("TIMING-" + tag, "$key: ${value - lastTime}ms (${value - start}ms elapsed)")
            lastTime = value
        }

    }
}
