package com.cylara.views.streamsentry.observers

import com.cylara.views.NBCMediaController
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSErrorObserver
import kotlinx.coroutines.flow.StateFlow

/*
 * The live player's events as the app's views read them.
 */

enum class PlaybackPayload { IDLE, LOADING, READY, PLAYING, PAUSED, STOPPED }

enum class PlaybackProgressPayload { IDLE, BUFFERING, STARTED }

enum class ErrorSeverety { FATAL, NON_FATAL }

enum class ErrorType { GENERIC }

data class ErrorPayload(
    val severety: ErrorSeverety,
    val type: ErrorType,
    val errorEvent: SSErrorObserver?
)

/** The controller mode an ad event puts the player in: LIVE_AD_BREAK during a break, else LIVE. */
data class AdEventPayload(val mode: NBCMediaController.Mode)

interface PlaybackSubscriber {
    val playbackUpdates: StateFlow<PlaybackPayload>
    suspend fun subscribe()
    fun reset()
}

interface PlaybackProgressSubscriber {
    val playbackProgressUpdates: StateFlow<PlaybackProgressPayload>
    suspend fun subscribe()
    fun reset()
}
