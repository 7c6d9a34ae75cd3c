/*
 * Turns StreamSentryClient playback notifications into caller callbacks, with one subscription for
 * progress events and one for playback status. Each function opens a coroutineScope and hands it
 * to the client, so it returns only after any coroutines the client launches in that scope have
 * finished. Both functions are private, so only code inside the class can start either
 * subscription.
 */
package com.cylara.activities.embedlivevideo

import com.cylara.video.StreamSentryClient
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSPlaybackProgressObserver
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSPlaybackStatus
import kotlinx.coroutines.coroutineScope

class VideoPlayerEventObserverImpl : VideoPlayerEventObserver {

    private suspend fun subscribeToPlaybackProgress(
        onBuffering: () -> Unit,
        onStarted: () -> Unit
    ) {
        coroutineScope {
            StreamSentryClient.subscribeToPlaybackProgressEvents(this) {
                // Only buffering and started progress events reach a callback; every other
                // progress event is dropped.
                when (it.event) {
                    SSPlaybackProgressObserver.SSPlaybackProgressObserverBuffering -> {
                        onBuffering()
                    }

                    SSPlaybackProgressObserver.SSPlaybackProgressObserverStarted -> {
                        onStarted()
                    }

                    else -> {
                        // Ignore events
                    }
                }
            }
        }
    }

    private suspend fun sucribeToPlaybackEvents(
        onPlaying: () -> Unit,
        onStopped: () -> Unit
    ) {
        coroutineScope {
            StreamSentryClient.subscribeToPlaybackEvents(this) { playBackEvent ->
                when (playBackEvent.event) {
                    // Only playing and stopped statuses reach a callback; every other status falls
                    // to the ignoring branch.
                    SSPlaybackStatus.SSPlaybackStatusPlaying -> {
                        onPlaying()
                    }

                    SSPlaybackStatus.SSPlaybackStatusStopped -> {
                        onStopped()
                    }

                    else -> {
                        // Ignore events
                    }
                }
            }
        }
    }
}
