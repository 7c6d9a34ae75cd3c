package com.cylara.views

import android.content.res.Configuration

/**
 * The overlay a PipOverlayManager shows around its player (e.g. the playlist beside a video), with
 * a toolbar that takes the status-bar inset except while the player is fullscreen.
 */
interface FullscreenToolbarOverlay : ToolbarContainingView {
    fun visibility(): Int

    fun applyInset()

    fun removeInset()

    fun onNewConfiguration(newConfig: Configuration)

    fun show()

    fun hide()
}
