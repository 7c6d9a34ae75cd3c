/*
 * Declares the play action, which defaults to manual initiation, and the display modes: embedded
 * with an action, overlay, or error.
 */
package com.cylara.views

import androidx.lifecycle.LifecycleOwner
import com.cylara.analytics.VideoInitiate
import com.cylara.model.structures.VideoInfo

interface PlayerControllerActions {
    fun playVideo(initiate: VideoInitiate = VideoInitiate.MANUAL)
    fun setLifecycleOwner(lifecycleOwner: LifecycleOwner)
    fun setMode(mode: DisplayMode)
    fun loadVideo(video: VideoInfo.Linear)
    fun unsubscribeFromPlayerEvents()
    fun resumeVideo()
    fun pauseVideo()
    fun restoreVideo()
    fun stopVideo()
    fun mute()
    fun unMute()
    fun setControllerListener(listener: NBCMediaController.Listener)
    fun getPlayingVideoInfo(): VideoInfo.Linear?
    fun setEventSettings(eventSettings: EventSettings)

    interface DisplayMode {
        data class Embed(val action: () -> Unit) : DisplayMode

        object Overlay : DisplayMode

        object Error : DisplayMode
    }
}
