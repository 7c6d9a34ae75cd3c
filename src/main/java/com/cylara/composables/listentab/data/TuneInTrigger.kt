/*
 * Reasons sent with a listening report, each carrying its own name as value.
 */
package com.cylara.composables.listentab.data

enum class TuneInTrigger(private val value: String) {
    PERIODIC("PERIODIC"),
    FAIL("FAIL"),
    END("END"),
    STOP("STOP"),
}
