/*
 * Outcome of a tune attempt, sent in stream status reports.
 */
package com.cylara.composables.listentab.data

public enum class TuneResult(private val value: String) {
    SUCCESS("SUCCESS"),
    FAILURE("FAILURE")
}
