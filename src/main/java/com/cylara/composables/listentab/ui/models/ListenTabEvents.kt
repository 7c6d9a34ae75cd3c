/*
 * Actions sent to the listen tab, covering data fetching, stream playback control and showing a
 * featured podcast.
 */
package com.cylara.composables.listentab.ui.models

import com.cylara.composables.audiostreams.ui.models.Podcast

sealed interface ListenTabEvents {
    object FetchData : ListenTabEvents
    data class StartFetchingData(val trackingType: TrackingType = TrackingType.NONE) : ListenTabEvents
    object StopFetchingData : ListenTabEvents

    data class AttachStream(val guideId: String, val playing: Boolean) : ListenTabEvents

    object PauseStream : ListenTabEvents
    object StopStream : ListenTabEvents
    /**
     * Names the stream by guide id only, whereas LoadStream carries the Stream object itself.
     */
    data class LoadStreamBy(val guideId: String) : ListenTabEvents
    data class LoadStream(val streamToLoad: Stream) : ListenTabEvents

    data class ShowFeaturedPodcast(val podcast: Podcast) : ListenTabEvents
}
