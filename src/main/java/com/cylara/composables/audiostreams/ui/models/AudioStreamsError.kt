/*
 * Failures the audio streams feature can report. Only a failed stream load carries a guideId, and
 * it is kept private.
 */
package com.cylara.composables.audiostreams.ui.models

sealed class AudioStreamsError {
    object FetchStreamsError: AudioStreamsError()
    data class LoadStreamError(private val guideId: String): AudioStreamsError()
    object NonCastableStreamError: AudioStreamsError()
}
