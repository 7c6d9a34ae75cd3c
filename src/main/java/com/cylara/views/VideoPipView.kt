package com.cylara.views

import android.content.Context
import android.util.AttributeSet

/**
 * A PipView that plays video: the system picture-in-picture window's play/pause actions reach it
 * through systemPipResume/systemPipPause, and it tells the activity when playback starts or pauses
 * so that the window's actions follow.
 */
abstract class VideoPipView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    PipView(context, attrs, defStyleAttr) {

    abstract fun systemPipResume()

    abstract fun systemPipPause()

    /** Playback started; previous/next actions are offered in system PiP unless the content has none. */
    class PlayEvent(val showPrevNextInSystemPip: Boolean = true, val pipViewTag: PipView.PipViewTag)

    class PauseEvent(val showPrevNextInSystemPip: Boolean = true)
}
