/*
 * Describes a stream as either live, with a playing flag, or not available.
 */
package com.cylara.composables.audiostreams.ui.models

sealed interface StreamState {
    data class Live(val isPlaying: Boolean) : StreamState

    object NotAvailable : StreamState

    companion object {
        /**
         * Shared instances: NOT_PLAYING is still Live, with isPlaying false.
         */
        val LIVE = Live(true)
        val NOT_PLAYING = Live(false)
    }
}
