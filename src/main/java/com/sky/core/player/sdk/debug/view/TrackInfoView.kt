/*
 * Base for per-track panels: rows 0 to 3 show id, codec, secure flag and bitrate, so maxEntries()
 * must be at least 4. Events are handled only when their track type equals the subclass's
 * trackType. Each handler changes its rows inside updateAndRedraw, so several rows update before a
 * single redraw.
 */
package com.sky.core.player.sdk.debug.view

import android.content.Context
import android.util.AttributeSet

internal abstract class TrackInfoView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : InfoView(context, attrs, defStyleAttr, defStyleRes) {

    init {
        isSaveEnabled = true
    }

    abstract val trackType: Int

    abstract fun maxEntries(): Int

    private fun updateId(id: String) {
        entries[0] = "Id: $id"
    }

    private fun updateCodec(codec: String) {
        entries[1] = "Codec: $codec"
    }

    private fun updateSecure(value: String) {
        entries[2] = "Secure: $value"
    }

    private fun updateBitrate(bitrate: String) {
        entries[3] = "Bitrate: $bitrate"
    }

    /**
     * Runs the row changes and then redraws once.
     */
    protected fun updateAndRedraw(fn: () -> Unit) {
        fn()
        redraw()
    }

    override fun entries() = maxEntries()

    /**
     * Sets placeholders without redrawing; InfoView.onFinishInflate redraws right after
     * initialize().
     */
    override fun initialize() {
        updateId("-")
        updateCodec("-")
        updateSecure("-")
        updateBitrate("-")
    }

    override fun onTrackBitrateChanged(bitrate: Int, trackType: Int) {
        if (trackType == this.trackType) updateAndRedraw {
            updateBitrate(bitrate.toString())
        }
    }

    /**
     * A null id or codec shows "-"; the secure flag shows "YES" or "NO".
     */
    override fun onTrackSelectionChanged(trackType: Int, id: String?, codecName: String?, secure: Boolean, properties: Map<String, Any?>) {
        if (trackType == this.trackType) updateAndRedraw {
            updateId(id ?: "-")
            updateCodec(codecName ?: "-")
            updateSecure(if (secure) "YES" else "NO")
        }
    }
}
