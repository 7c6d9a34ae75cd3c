/*
 * Maps StreamSentryClient's event streams to the app's payload types. Each subscribe call
 * registers its listener in the shared scope, converting the client's status values to payloads
 * and dropping those with no match. Callers reach the one instance through sharedInstance, and
 * subscriptions keep delivering until unsubscribeFromAll.
 */
package com.cylara.views.streamsentry.observers

import com.cylara.video.StreamSentryClient
import com.cylara.views.NBCMediaController
import com.calrara.streamsentrycore.shared.StreamSentryError
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSAdObserver
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSErrorSeverity
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSPlaybackProgressObserver
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSPlaybackStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * One shared set of subscriptions to the live player's events, mapped to payloads. All of them
 * run in one scope, so unsubscribeFromAll ends every subscription at once.
 */
class StreamSentryEventObserverImpl private constructor() {

    /**
     * Replaced rather than reused after cancel: a cancelled scope starts no new coroutines, so
     * later subscriptions need the fresh scope that unsubscribeFromAll creates.
     */
    private var scope: CoroutineScope = MainScope()

    fun subscribeToPlaybackEvents(listener: (PlaybackPayload) -> Unit) {
        StreamSentryClient.subscribeToPlaybackEvents(scope) {
            // Other statuses map to null and never reach the listener; this mapping never produces
            // IDLE.
            when (it.event) {
                SSPlaybackStatus.SSPlaybackStatusPlaying -> PlaybackPayload.PLAYING
                SSPlaybackStatus.SSPlaybackStatusPaused -> PlaybackPayload.PAUSED
                SSPlaybackStatus.SSPlaybackStatusStopped -> PlaybackPayload.STOPPED
                SSPlaybackStatus.SSPlaybackStatusLoading -> PlaybackPayload.LOADING
                SSPlaybackStatus.SSPlaybackStatusReady -> PlaybackPayload.READY
                else -> null
            }?.let(listener)
        }
    }

    fun subscribeToPlaybackProgressEvents(listener: (PlaybackProgressPayload) -> Unit) {
        StreamSentryClient.subscribeToPlaybackProgressEvents(scope) {
            // Only buffering and started are passed on; any other progress value is dropped.
            when (it.event) {
                SSPlaybackProgressObserver.SSPlaybackProgressObserverBuffering -> PlaybackProgressPayload.BUFFERING
                SSPlaybackProgressObserver.SSPlaybackProgressObserverStarted -> PlaybackProgressPayload.STARTED
                else -> null
            }?.let(listener)
        }
    }

    fun subscribeToAdEvents(listener: (AdEventPayload) -> Unit) {
        StreamSentryClient.subscribeToAdsObserverEvents(scope) {
            when (it.event) {
                // A break start switches the controller mode to LIVE_AD_BREAK and a break end back
                // to LIVE; other ad events are dropped.
                SSAdObserver.SSAdObserverAdBreakStarted -> AdEventPayload(NBCMediaController.Mode.LIVE_AD_BREAK)
                SSAdObserver.SSAdObserverAdBreakEnded -> AdEventPayload(NBCMediaController.Mode.LIVE)
                else -> null
            }?.let(listener)
        }
    }

    fun subscribeToErrorEvents(listener: (ErrorPayload) -> Unit) {
        StreamSentryClient.subscribeToErrorEvents(scope) {
            // Severity is read only when data is a StreamSentryError; anything else, or no data,
            // counts as NON_FATAL. Every error event reaches the listener, always with type
            // GENERIC.
            val severity = (it.data as? StreamSentryError)?.errorSeverity
            listener(
                ErrorPayload(
                    if (severity == SSErrorSeverity.Fatal) ErrorSeverety.FATAL else ErrorSeverety.NON_FATAL,
                    ErrorType.GENERIC,
                    it.event
                )
            )
        }
    }

    fun unsubscribeFromAll() {
        scope.cancel()
        scope = MainScope()
    }

    companion object {
        /**
         * Built on the first sharedInstance call; the private constructor makes this the only
         * instance, so all callers share one scope.
         */
        private val instance by lazy { StreamSentryEventObserverImpl() }
        fun sharedInstance() = instance
    }
}
