/*
 * Maps stream sentry playback progress events onto a StateFlow of PlaybackProgressPayload that
 * starts at IDLE. subscribe passes its coroutineScope to the event source and suspends until work
 * launched there completes. Only buffering and started events change the state. reset forces it
 * back to IDLE.
 */
package com.cylara.views.streamsentry.observers

import com.cylara.video.StreamSentryPlaybackProgressEvents
import com.calrara.streamsentrycore.shared.StreamSentryShared
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class PlaybackProgressObserver(
    private val eventObserver: StreamSentryPlaybackProgressEvents
) : PlaybackProgressSubscriber {

    private val _playbackProgressUpdates = MutableStateFlow(PlaybackProgressPayload.IDLE)
    override val playbackProgressUpdates = _playbackProgressUpdates.asStateFlow()

    override suspend fun subscribe() {
        coroutineScope {
            eventObserver.subscribeToPlaybackProgressEvents(this) { event ->
                val playbackProgressPayload = when (event.event) {
                    StreamSentryShared.SSPlaybackProgressObserver.SSPlaybackProgressObserverBuffering -> PlaybackProgressPayload.BUFFERING
                    StreamSentryShared.SSPlaybackProgressObserver.SSPlaybackProgressObserverStarted -> PlaybackProgressPayload.STARTED
                    else -> null
                }
                // Any other progress event maps to null and is ignored rather than clearing the
                // state. Equal consecutive values are merged by StateFlow.
                playbackProgressPayload?.let { _playbackProgressUpdates.update { playbackProgressPayload } }
            }
        }
    }

    /**
     * Leaves the subscription running, so the next buffering or started event replaces IDLE.
     */
    override fun reset() = _playbackProgressUpdates.update { PlaybackProgressPayload.IDLE }
}
