/*
 * Shows the audio track panel: the four shared track rows plus a channel row at index 4, filled
 * from the "audio_channels" property when an audio track (type 1) is selected.
 */
package com.sky.core.player.sdk.debug.view

import android.content.Context
import android.util.AttributeSet

internal class AudioInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : TrackInfoView(context, attrs, defStyleAttr, defStyleRes) {

    override fun maxEntries() = 6

    // audio track type
    override val trackType = 1

    override fun title() = "AUDIO"

    private fun updateChannels(channels: String) {
        entries[4] = "Channels: $channels"
    }

    override fun initialize() {
        super.initialize()
        updateChannels("-")
        redraw()
    }

    override fun onTrackSelectionChanged(
        trackType: Int,
        trackId: String?,
        codecName: String?,
        secure: Boolean,
        properties: Map<String, Any?>
    ) {
        if (trackType == 1) {
            // A missing key or a null value both show "-"; any other value is shown through
            // toString().
            val channels = properties["audio_channels"]
                ?.toString() ?: "-"
            updateChannels(channels)
        }
        // The channel row is written before calling super, so the redraw that the parent triggers
        // for this track type already includes it.
        super.onTrackSelectionChanged(trackType, trackId, codecName, secure, properties)
    }
}
