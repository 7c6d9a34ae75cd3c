package com.cylara.utils

import androidx.media3.common.PlaybackException

/**
 * Provider for an error listener that delegates playback errors into the service's
 * central `handleError` implementation.
 */
internal fun AudioService.errorListener(): (PlaybackException) -> Unit = { error ->
    handleError(error)
}
