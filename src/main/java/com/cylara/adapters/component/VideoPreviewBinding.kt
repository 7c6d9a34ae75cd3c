/*
 * Contract for components whose video preview can be played, paused, resumed and stopped.
 */
package com.cylara.adapters.component

interface VideoPreviewBinding {

    val isPlaying : Boolean

    fun playPreviewIfPossible(): Boolean
    fun stopPreview()
    fun pausePreview()
    fun resumePreview()
}
