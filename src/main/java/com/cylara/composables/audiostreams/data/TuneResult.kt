/*
 * Two-state outcome whose stored value matches each constant's name.
 */
package com.cylara.composables.audiostreams.data

enum class TuneResult(private val value: String) {
    SUCCESS("SUCCESS"),
    FAILURE("FAILURE")
}
