package com.cylara.utils

/**
 * Runnable posted on AudioService.transientLossHandler after a transient focus loss.
 *
 * Stops playback through the media session callback and marks that a later focus gain
 * should be handled by the service.
 */
class AudioServiceFocusRunnable(
    private val service: AudioService,
) : Runnable {
    override fun run() {
        // Set before onStop runs so the service can see that this stop comes from a transient loss
        // rather than a user stop.
        service.skipAbandonFocusOnTransientLoss = true
        service.mediaSessionCallback.onStop()
        service.handleFocusGain = true
    }
}
