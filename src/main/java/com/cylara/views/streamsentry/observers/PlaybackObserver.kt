/*
 * Turns stream sentry playback status events into a single StateFlow of PlaybackPayload values
 * that starts at IDLE. subscribe hands its coroutineScope to the event source and does not return
 * until work started in that scope finishes. Each recognised status replaces the current value.
 * reset can be called at any time to put the state back to IDLE.
 */
package com.cylara.views.streamsentry.observers

import com.cylara.video.StreamSentryPlaybackEvents
import com.calrara.streamsentrycore.shared.StreamSentryShared
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class PlaybackObserver(
    private val eventObserver: StreamSentryPlaybackEvents
) : PlaybackSubscriber {

    private val _playbackUpdates = MutableStateFlow(PlaybackPayload.IDLE)
    override val playbackUpdates = _playbackUpdates.asStateFlow()

    override suspend fun subscribe() {
        coroutineScope {
            // The lambda runs once per incoming event and only writes to the flow, so every
            // collector of playbackUpdates sees the latest mapped status.
            eventObserver.subscribeToPlaybackEvents(this) { event ->
                val playbackPayload = when (event.event) {
                    StreamSentryShared.SSPlaybackStatus.SSPlaybackStatusPlaying -> PlaybackPayload.PLAYING
                    StreamSentryShared.SSPlaybackStatus.SSPlaybackStatusStopped -> PlaybackPayload.STOPPED
                    StreamSentryShared.SSPlaybackStatus.SSPlaybackStatusPaused -> PlaybackPayload.PAUSED
                    StreamSentryShared.SSPlaybackStatus.SSPlaybackStatusLoading -> PlaybackPayload.LOADING
                    StreamSentryShared.SSPlaybackStatus.SSPlaybackStatusReady -> PlaybackPayload.READY
                    else -> null
                }
                // Unmapped statuses give null and leave the current value alone. StateFlow skips a
                // value equal to the current one, so PLAYING arriving twice emits once.
                playbackPayload?.let { _playbackUpdates.update { playbackPayload } }
            }
        }
    }

    /**
     * This does not cancel the subscription, so a later status event overwrites IDLE again.
     */
    override fun reset() = _playbackUpdates.update { PlaybackPayload.IDLE }
}
