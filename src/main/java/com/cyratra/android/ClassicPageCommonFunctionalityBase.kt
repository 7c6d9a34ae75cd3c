package com.cyratra.android

import kotlin.random.Random

/**
 * Utility Class, contains common functionality needed by classic page implementations.
 */
open class ClassicPageCommonFunctionalityBase {


    /**
     * Generates a viewId
     * Adds together:
     *  - a timestamp from ms
     *  - a random number in the range [0,10000)
     * @return a generated viewId for the session.
     */
    fun generateViewId(): String {
        // The offset spreads ids generated in the same millisecond, so two calls can still
        // collide; a value drawn from [0,10000) shifts the timestamp by under ten seconds, e.g.
        // 1700000000000 + 4321 gives "1700000004321".
        val timeVal = Random.nextLong(0L, 10000L)
        val timestamp = System.currentTimeMillis() + timeVal
        return timestamp.toString()
    }

    /**
     * Set viewId to the [TBLClassicUnit]. If the [requireDistinctViewIdsOnUnits]
     * is set to true - the viewId will be set to a newly generated value, otherwise the viewId will be set to
     * page viewId.
     */
    fun setViewIdToUnit(tblClassicUnit: TBLClassicUnit, requireDistinctViewIdsOnUnits: Boolean, pageViewId: String) {
        // Distinct ids come from a fresh generateViewId call per unit, while shared ids make every
        // unit on the page report under pageViewId.
        if (requireDistinctViewIdsOnUnits) {
            //generate randomized viewId
            tblClassicUnit.viewId = generateViewId()
        }
        //otherwise use the page viewId
        else {
            tblClassicUnit.viewId = pageViewId
        }
    }
}
