/*
 * Names what caused a listening report; each value equals its name.
 */
package com.cylara.composables.audiostreams.data

enum class TuneInTrigger(private val value: String) {
    PERIODIC("PERIODIC"),
    FAIL("FAIL"),
    END("END"),
    STOP("STOP")
}
