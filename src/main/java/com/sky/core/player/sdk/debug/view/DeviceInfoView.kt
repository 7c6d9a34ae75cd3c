/*
 * Shows a four-row device panel with screen resolution and density, the current video surface
 * size, and two DRM/HDCP status rows. The screen row is read from the display at start and again
 * on refresh(), which InfoView calls after restoring saved state. The surface row changes on each
 * onSurfaceSizeChanged event.
 */
package com.sky.core.player.sdk.debug.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import com.sky.core.player.sdk.util.getDefaultDisplay

internal class DeviceInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : InfoView(context, attrs, defStyleAttr, defStyleRes) {

    override fun entries() = 4

    override fun title() = "DEVICE"

    override fun initialize() {
        computeScreenResolution()
        updateSurfaceSize("-")
        onNoDrmInfoAvailable(false)
    }

    private fun computeScreenResolution() {
        val displayMetrics = DisplayMetrics().also { metrics ->
            (context as Activity).getDefaultDisplay().getRealMetrics(metrics)
        }
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        entries[0] = "Screen: ${width}x$height (${displayMetrics.densityDpi}dpi)"
    }

    private fun updateSurfaceSize(size: String) {
        entries[1] = "Surface: $size"
        redraw()
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        updateSurfaceSize("${width}x$height")
    }

    /**
     * A secure flag of true shows "Unknown" for both rows; false shows "No DRM" and "No HDCP".
     */
    fun onNoDrmInfoAvailable(secure: Boolean) {
        if (secure) {
            entries[2] = "DRM Unknown"
            entries[3] = "HDCP Unknown"
        } else {
            entries[2] = "No DRM"
            entries[3] = "No HDCP"
        }
        redraw()
    }

    /**
     * Restored text may describe a different screen, for example after rotation, so only the
     * screen row is recomputed here.
     */
    override fun refresh() {
        computeScreenResolution()
    }
}
