/*
 * Contiguous age bands from 0 upward, with ADULT_UNREPORTED reaching Int.MAX_VALUE.
 */
package com.cylara.signal

enum class AgeSignalGroup(val lowerBound: Int, val upperBound: Int) {
    CHILD(0, 12),
    MID_ADOLESCENCE(13, 15),
    LATE_ADOLESCENCE(16, 17),
    ADULT_UNREPORTED(18, Int.MAX_VALUE);
}
