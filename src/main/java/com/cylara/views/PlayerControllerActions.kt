/*
 * Declares the play action, which defaults to manual initiation, and the display modes: embedded
 * with an action, overlay, or error.
 */
package com.cylara.views

import com.cylara.analytics.VideoInitiate

interface PlayerControllerActions {
    fun playVideo(initiate: VideoInitiate = VideoInitiate.MANUAL)

    interface DisplayMode {
        data class Embed(val action: () -> Unit) : DisplayMode

        object Overlay : DisplayMode

        object Error : DisplayMode
    }
}
