/*
 * Keeps the current PIP content in one field that both intent handling and cast callbacks read.
 * Media controls and cast launches therefore act on whatever content was set last, and do nothing
 * while it is null. Subclasses supply launchVideoOnCast and reach the shared CastManager through
 * castManager.
 */
package com.cylara.views

import android.content.Intent
import android.view.ViewGroup
import com.google.android.gms.cast.MediaStatus
import com.cylara.chromecast.CastManager
import com.cylara.injection.AppModule

/**
 * Overlay manager for video content: forwards system PIP media controls to the PIP content and
 * launches the video on cast when a cast device connects.
 */
abstract class VideoOverlayManager<T: VideoPipView>(overlay: FullscreenToolbarOverlay,
                                          bottomAnchor: NBCBottomNavigationView, pipContainer: ViewGroup)
    : PipOverlayManager<T>(overlay, bottomAnchor, pipContainer), CastManager.Listener {

    // Forwards system PIP media controls: 1 resumes, 2 pauses
    override fun processPipIntent(intent: Intent) {
        // Any other action is ignored. A control_type that is missing (read as 0), or that is
        // neither 1 nor 2, is also ignored.
        intent.action.let {
            if (it == "media_control") {
                when (intent.getIntExtra("control_type", 0)) {
                    2 -> pipContent?.systemPipPause()
                    1 -> pipContent?.systemPipResume()
                }
            }
        }
    }

    // Cast callbacks not used here.
    override fun onMetadataChange(videoId: String?, playlistId: String?, hostId: String?) { }
    override fun onMediaStatusChange(status: MediaStatus) { }
    override fun onDisconnected() { }

    /**
     * Launches the video on the connected cast device when PIP content is set. Launching is
     * implemented by child overlays.
     */
    override fun onConnected() {
        // A connection made while no PIP content is set does nothing, and setting content later
        // does not start a launch.
        if (pipContent != null) {
            launchVideoOnCast()
        }
    }

    abstract fun launchVideoOnCast()

    /**
     * Taken from AppModule when the manager is constructed.
     */
    protected val castManager: CastManager = AppModule.castManager
}
