package com.cylara.views

import com.cylara.views.streamsentry.observers.AdEventPayload
import com.cylara.views.streamsentry.observers.ErrorPayload
import com.cylara.views.streamsentry.observers.PlaybackPayload
import com.cylara.views.streamsentry.observers.PlaybackProgressPayload

/**
 * Events an embedded live player publishes to its observers.
 */
sealed interface PlayerEvents {
    data class AdEvent(val payload: AdEventPayload) : PlayerEvents
    data class ErrorEvent(val payload: ErrorPayload) : PlayerEvents
    data class PlaybackEvent(val payload: PlaybackPayload) : PlayerEvents
    data class PlaybackProgressEvent(val payload: PlaybackProgressPayload) : PlayerEvents
}

/**
 * WITH_EVENTS publishes every player event; WITHOUT_EVENTS only errors.
 */
enum class EventSettings {
    WITH_EVENTS,
    WITHOUT_EVENTS
}
