/*
 * Models a stream as live, playing or not, or unavailable; companion constants cover both live
 * cases.
 */
package com.cylara.composables.listentab.ui.models

sealed interface StreamState {
    companion object {
        val LIVE = Live(isPlaying = true)
        val NOT_PLAYING = Live(isPlaying = false)
    }
    data class Live(
        val isPlaying: Boolean
    ) : StreamState
    object NotAvailable : StreamState
}
