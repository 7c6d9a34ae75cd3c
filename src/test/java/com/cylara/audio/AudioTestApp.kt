package com.cylara.audio

import android.content.ComponentName
import android.content.Intent
import androidx.media.MediaBrowserServiceCompat
import com.cylara.utils.LiveAudioService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import start.MainProgramApplication

/**
 * The program's Application as a device starts it (start/MainProgramApplication), with the live-audio
 * service running, so the main screen's media browser connects to it as on a device.
 */
class AudioTestApp : MainProgramApplication() {
    lateinit var audioService: LiveAudioService

    override fun startLiveAudio() {
        audioService = Robolectric.buildService(LiveAudioService::class.java).create().get()
        shadowOf(this).setComponentNameAndServiceForBindService(ComponentName(this, LiveAudioService::class.java),
            audioService.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
    }
}
