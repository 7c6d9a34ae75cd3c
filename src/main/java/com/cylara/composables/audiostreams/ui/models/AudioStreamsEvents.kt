/*
 * Actions sent to the audio streams feature: start, stop or run fetching, attach, load, pause or
 * stop a stream, and show a podcast.
 */
package com.cylara.composables.audiostreams.ui.models

import com.cylara.composables.listentab.ui.models.Stream

sealed interface AudioStreamsEvents {
    object FetchData: AudioStreamsEvents
    object StartFetchingData: AudioStreamsEvents
    object StopFetchingData: AudioStreamsEvents
    data class AttachStream(val guideId: String, val playing: Boolean): AudioStreamsEvents
    /**
     * Loads a stream by guideId alone, whereas LoadStream passes the full Stream.
     */
    data class LoadStreamBy(val guideId: String): AudioStreamsEvents
    data class LoadStream(val streamToLoad: Stream): AudioStreamsEvents
    data class ShowPodcast(val podcast: Podcast): AudioStreamsEvents
    object PauseStream: AudioStreamsEvents
    object StopStream: AudioStreamsEvents
}
