package com.cylara.media

import android.content.ComponentName
import org.robolectric.Shadows.shadowOf
import start.MainProgramApplication

/** The program's Application as a device starts it (start/MainProgramApplication); the live-audio service is not run here. */
class MediaTestApp : MainProgramApplication() {
    /** Robolectric binds the unstarted service with a null binder, on which the main screen's audio browser fails. */
    override fun startLiveAudio() =
        shadowOf(this).declareComponentUnbindable(ComponentName(this, "com.cylara.utils.LiveAudioService"))
}
